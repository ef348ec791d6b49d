package com.pi.sdk.print.documentprint;

import android.graphics.BitmapFactory;

import java.io.File;

import com.alvevio.photoshare.utils.CSLogger;
import com.pi.app.print.CSProcessInputAndProgressScreen;
import com.pi.core.CSAppStrings;
import com.pi.sdk.print.common.CSJobDetails;
import com.pi.sdk.print.common.constants.CSPageSizes;
import com.pi.sdk.print.common.exception.CSBBSDKPrintException;
import com.pi.sdk.print.common.utils.CSJpegResolutionUtil;
import com.pi.sdk.print.printer.CSPrintDevice;
import com.pi.sdk.print.printer.CSPrinting;
import com.pi.sdk.print.printer.transporter.CSTransporter;
import com.pi.sdk.print.printer.transporter.connection.CSTransportAppSocket;
import com.pi.sdk.print.renderer.CSRenderer;
import com.pi.sdk.print.renderer.epsonsdk.CSEpsonRenderer;
import com.pi.sdk.print.renderer.image.encode.CSJpegDecompress;
import com.pi.sdk.print.renderer.pclsdk.pcl3.CSPCL3Renderer;
import com.pi.sdk.print.renderer.pclsdk.pcl5.CSPCL5Renderer;
import com.pi.sdk.print.renderer.pclsdk.pcl6.CSPCLXLRenderer;
import com.pi.sdk.print.renderer.pssdk.CSJPGPSRenderer;

/**
 * This class is used to Print the Jpeg file to the network printer. Before
 * sending the file to printer, it sets the required parameters like page
 * orientation, Jpeg Resolution and scaling.
 * 
 */
public class CSPrintFile {
	private CSPrinting _csPrinting = null;
	private CSJobDetails _csJobDetails = null;
	private boolean _epsonPrinting = false;
	private CSEpsonRenderer _csEpsonRenderer;
	private int _totalNoOfPages;
	private int _noOfPagesPrinted = 0;
	private int _returnValue;
	private boolean _isPrintingDone;
	private boolean _isStartJobCalled;

	/**
	 * this is constructor which will set the job details and initalize the
	 * return value and other parameter
	 * 
	 * @param csJobDetails
	 */
	public CSPrintFile(final CSJobDetails csJobDetails) {
		_csJobDetails = csJobDetails;
		_isPrintingDone = false;
		_isStartJobCalled = false;
		_returnValue = 1;
	}

	/**
	 * This method is used to print using Epson Printer
	 * */
	private int epsonprint(final String filePath) {
		try {
			if (!_epsonPrinting) {
				_csEpsonRenderer = new CSEpsonRenderer();
				_totalNoOfPages = _csJobDetails.getTotalNoPages();
				_csEpsonRenderer.startJob(_csJobDetails);
				// calling this method at first time only
				_isStartJobCalled = true;
				_epsonPrinting = true;
				if (CSProcessInputAndProgressScreen._csJobStatus
						.getEpsonErrorCode() != 200) {
					_returnValue = 1;
				}
			}
			_csEpsonRenderer.startPage();
			if (CSProcessInputAndProgressScreen._csJobStatus.getEpsonErrorCode() != 200) {
				_returnValue = 1;
			}

			// 255 marks a grayscale jpeg
			if (_csJobDetails.getJpegNumComponents() == 255) {
				_csEpsonRenderer.drawGrayImageFromFile(filePath);
			} else {
				_csEpsonRenderer.drawImageFromFile(filePath);
			}

			if (CSProcessInputAndProgressScreen._csJobStatus.getEpsonErrorCode() != 200) {
				_returnValue = 1;
			}

			_csEpsonRenderer.endPage();
			if (CSProcessInputAndProgressScreen._csJobStatus.getEpsonErrorCode() != 200) {
				_csEpsonRenderer.endJob();
				_noOfPagesPrinted = 0;
				_epsonPrinting = false;
				_isStartJobCalled = false;
				return 1;
			}
			_noOfPagesPrinted += 1;
			if (CSProcessInputAndProgressScreen._csJobStatus.getEpsonErrorCode() == 200) {
				_returnValue = 0;
			}
			if ((_totalNoOfPages * _csJobDetails.getCopies()) == _noOfPagesPrinted) {
				_noOfPagesPrinted = 0;
				if (_isStartJobCalled) {
					_csEpsonRenderer.endJob();
					if (CSProcessInputAndProgressScreen._csJobStatus
							.getEpsonErrorCode() != 200) {
						return 1;
					}
				}
				_epsonPrinting = false;
				_isStartJobCalled = false;
			}
		} catch (OutOfMemoryError e) {
			_returnValue = 101;
			e.printStackTrace();
			resetEpsonJob();
		} catch (Exception e) {
			_returnValue = 1;
			e.printStackTrace();
			resetEpsonJob();
		}
		return _returnValue;

	}

	/**
	 * Ends the started Epson job, if any, and resets the job state
	 * */
	private void resetEpsonJob() {
		if (_isStartJobCalled && _csEpsonRenderer != null) {
			try {
				_csEpsonRenderer.endJob();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		_noOfPagesPrinted = 0;
		_epsonPrinting = false;
		_isStartJobCalled = false;
	}

	/**
	 * this method is used to print the Jpeg file to final printer and set the
	 * return value
	 * 
	 * @param filePath
	 *            the file path for Jpeg file to be printed
	 * @return error code related to result of job
	 * */

	public int print(String filePath) {

		int returnValue = 1;
		if (!_isPrintingDone) {

			if (_totalNoOfPages == 0) {
				if (_csJobDetails.getIpAddress() == null) {
					return returnValue;
				}

				if (_csJobDetails.getJpegNumComponents() == Integer.MAX_VALUE) {
					final CSJpegDecompress csJpegDecompress = new CSJpegDecompress(
							filePath);
					int nc = csJpegDecompress.getjpegNumComponents(filePath);

					if (nc == 1) {
						nc = 255;
					}
					_csJobDetails.setJpegNumComponents(nc);
				}
				final float pageHeight = CSPageSizes
						.getHeightForPageSize(_csJobDetails.getMediaType());
				final float pageWidth = CSPageSizes
						.getWidthForPageSize(_csJobDetails.getMediaType());
				int resolution;
				if (_csJobDetails.getPrinterType() == 6) {
					resolution = 360;
				} else {

					final CSJpegResolutionUtil jpegResUtil = new CSJpegResolutionUtil();
					resolution = jpegResUtil.getResolution(filePath);
				}
				_csJobDetails.setDotsPerInch(resolution);
				float fullpageheight = pageHeight * resolution;
				float fullpagewidth = pageWidth * resolution;
				final float offset = 0.1f * resolution;
				fullpageheight = fullpageheight - offset;
				fullpagewidth = fullpagewidth - offset;

				boolean isPageOrientationPOR = true;

				if (fullpageheight < fullpagewidth) {
					isPageOrientationPOR = false;
				}

				final BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filePath, opts);
				float imageheight = opts.outHeight;
				float imagewidth = opts.outWidth;

				boolean isImageOrientationPOR = true;
				if (imageheight < imagewidth)
					isImageOrientationPOR = false;

				if (!isImageOrientationPOR && imagewidth < fullpagewidth) {
					_csJobDetails.setPageOrientation(0);
				} else if (isPageOrientationPOR && isImageOrientationPOR) {
					_csJobDetails.setPageOrientation(0);
				} else if (!isPageOrientationPOR && !isImageOrientationPOR) {
					_csJobDetails.setPageOrientation(0);
				} else if (isPageOrientationPOR && !isImageOrientationPOR) {
					_csJobDetails.setPageOrientation(1);
				} else {
					_csJobDetails.setPageOrientation(1);
				}

				if (_csJobDetails.getPrinterType() != 6) {
					// rotated page: swap the page dimensions
					if (_csJobDetails.getPageOrientation() == 1) {
						final float temp = fullpageheight;
						fullpageheight = fullpagewidth;
						fullpagewidth = temp;
					}

					final int orgHeight = (int) imageheight;
					final int orgWidth = (int) imagewidth;
					fullpagewidth -= 40;
					fullpageheight -= 40;
					final float multiplierX = fullpagewidth
							/ (1.0f * imagewidth);
					final float multiplierY = fullpageheight
							/ (1.0f * imageheight);

					int desWidth;
					int desHeight;

					if (multiplierX >= multiplierY) {
						desHeight = (int) fullpageheight;
						desWidth = (int) (imagewidth * multiplierY);
					} else {
						desWidth = (int) fullpagewidth;
						desHeight = (int) (imageheight * multiplierX);
					}

					if (imagewidth > desWidth || imageheight > desHeight) {
						_csJobDetails.setScaleX(desWidth * 1.0f / imagewidth);
						_csJobDetails.setScaleY(desHeight * 1.0f / imageheight);
					}
					_totalNoOfPages = _csJobDetails.getTotalNoPages();
				}
			}

			if (_csJobDetails.getPrinterType() != 6) {
				returnValue = sendJobToPrinter(filePath);
			} else {
				returnValue = epsonprint(filePath);
			}
		}
		return returnValue;
	}

	/**
	 * this method is used to send the print job to the network printer
	 * 
	 * @param filePath
	 *            the file path for Jpeg file to be printed
	 * @return error code related to result of job
	 * */
	private int sendJobToPrinter(final String filePath) {
		try {
			if (_csPrinting == null) {
				boolean isOpenCalled = false;
				_returnValue = openPrinter();

				if (_returnValue == 0) {
					isOpenCalled = true;
					_returnValue = startJob();
				}
				if (_returnValue != 0) {
					if (isOpenCalled) {
						closePrinter();
						return _returnValue;
					}

				} else {
					_isStartJobCalled = true;
				}
			}

			if (_returnValue == 0) {
				startPage();
				_returnValue = sendImageDataToPrinter(filePath);
				endPage();
				_noOfPagesPrinted += 1;
			}

			if (_totalNoOfPages == _noOfPagesPrinted
					|| _returnValue != 0) {

				_noOfPagesPrinted = 0;
				if (_isStartJobCalled) {
					endJob();
				}
				closePrinter();
				_csPrinting = null;
				_isStartJobCalled = false;
			}

		} catch (OutOfMemoryError e) {
			_returnValue = 101;
			e.printStackTrace();
		} catch (Exception e) {
			_returnValue = 1;
			e.printStackTrace();
		}
		return _returnValue;
	}

	/**
	 * this method is used to open the network channel for printing and create
	 * the CSPrinting object based on the printer type
	 * 
	 * @return error code
	 * */
	private int openPrinter() {
		int retVal = 1;
		try {
			CSRenderer csRenderer = null;
			switch (_csJobDetails.getPrinterType()) {
			case 2:
				csRenderer = new CSJPGPSRenderer();
				break;
			case 3:
				csRenderer = new CSPCL5Renderer();
				break;
			case 4:
				csRenderer = new CSPCLXLRenderer();
				break;
			case 5:
				csRenderer = new CSPCL3Renderer();
				break;
			case 6:
				csRenderer = new CSEpsonRenderer();
				break;
			default:
				return retVal;
			}

			final CSTransporter csTransporter = new CSTransportAppSocket(
					_csJobDetails.getIpAddress());
			_csPrinting = new CSPrintDevice(csRenderer, csTransporter);

			if (_csPrinting != null) {
				_csPrinting.openPrinter();
				retVal = 0;
			}
		} catch (final CSBBSDKPrintException e) {
			retVal = 1;
		}
		return retVal;
	}

	/**
	 * this method is used to close the network channel used for printing
	 * 
	 * @return error code
	 * */
	public int closePrinter() {
		int retVal = 1;
		try {
			if (_csPrinting != null) {
				_csPrinting.closePrinter();
				retVal = 0;
			}
		} catch (final CSBBSDKPrintException e) {
			retVal = 1;
			e.printStackTrace();
		}
		_csPrinting = null;
		return retVal;
	}

	/**
	 * this method is used to create the object for CSJobDetails and set the
	 * job's parameters like Dots per inch , PrinterType , pageOrientation ,
	 * page paper size and copies and sends startjob command to printer
	 * 
	 * @return error code
	 * */
	private int startJob() {
		int retVal = 1;
		try {
			if (_csPrinting != null) {
				if (_csJobDetails == null) {
					_csJobDetails = new CSJobDetails();
					_csJobDetails.setDotsPerInch(200);
					_csJobDetails
							.setPrinterType(2);
					_csJobDetails
							.setPageOrientation(0);
					_csJobDetails
							.setMediaType(0);
					_csJobDetails.setCopies(1);
				}
				_csPrinting.startJob(_csJobDetails);
				retVal = 0;
			}
		} catch (final CSBBSDKPrintException e) {
			retVal = 1;
			e.printStackTrace();
		}
		return retVal;
	}

	/**
	 * this method is used to end the current print job
	 * 
	 * @return error code
	 * */
	private int endJob() {
		int retVal = 1;
		try {
			if (_csPrinting != null) {
				_csPrinting.endJob();
				retVal = 0;
			}
		} catch (final CSBBSDKPrintException e) {
			retVal = 1;
			e.printStackTrace();
		}
		return retVal;
	}

	/**
	 * this method is used to send the startpage command to printer
	 * 
	 * @return error code
	 * */
	private int startPage() {
		int retVal = 1;
		try {
			if (_csPrinting != null) {
				_csPrinting.startPage();
				retVal = 0;
			}
		} catch (final CSBBSDKPrintException e) {
			retVal = 1;
			e.printStackTrace();
		}
		return retVal;
	}

	/**
	 * this method is used to send the endpage command to printer once the image
	 * print is done
	 * 
	 * @return error code
	 * */
	private int endPage() {
		int retVal = 1;
		try {
			if (_csPrinting != null) {
				_csPrinting.endPage();
				retVal = 0;
			}
		} catch (final CSBBSDKPrintException e) {
			retVal = 1;
			e.printStackTrace();
		}
		return retVal;
	}

	/**
	 * this method is used to start the creation of stream and send the image
	 * data to printer
	 * 
	 * @return error code
	 * */
	private int sendImageDataToPrinter(String filePath) {
		int retVal = 1;
		String grayscaleTempPath = null;
		try {
			if (_csPrinting != null) {
				if ((_csJobDetails.getJpegNumComponents() == 255)
						&& (_csJobDetails.getPrinterType() != 3)
						&& (_csJobDetails.getPrinterType() != 5)) {
					final CSJpegDecompress jd = new CSJpegDecompress(filePath);
					final String outJpegGrayscalefilepath = CSAppStrings.CSPRINTIJINNI_APP_TEMP_FILE_PATH
							+ "Pi"
							+ (System.currentTimeMillis())
							+ "_gs.jpg";
					grayscaleTempPath = outJpegGrayscalefilepath;
					jd.convertRGBtoGrayscaleJpeg(outJpegGrayscalefilepath);
					filePath = outJpegGrayscalefilepath;
					jd.freeData();
				}
				_csPrinting.drawImageFromFile(filePath);
				retVal = 0;
			}
		} catch (final OutOfMemoryError e) {
			retVal = 101;
			e.printStackTrace();
			CSLogger.log("==================== resizeBitmap "
					+ e.getMessage());
		} catch (final Exception e) {
			retVal = 1;
			e.printStackTrace();
		} finally {
			if (grayscaleTempPath != null) {
				new File(grayscaleTempPath).delete();
			}
		}
		return retVal;
	}
}
