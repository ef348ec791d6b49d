/*
 * Turns a photo file into PCL3 print data. drawImageFromFile rescales the JPEG to 300 dpi for the
 * job's paper and converts it to a BMP. It then hands the BMP to the native wrapper, whose output
 * chunks come back through updateData into an in-memory buffer. startJob must run first, because
 * it stores the job details and creates the wrapper that the later steps use. endPage and endJob
 * raise a counter that getData compares with the level set by cacheTill, so a caller can hold back
 * data until a page or the whole job is done.
 */
package com.pi.sdk.print.renderer.pclsdk.pcl3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pi.app.common.CSUIUtils;
import com.pi.core.CSAppStrings;
import com.pi.sdk.print.common.CSJobDetails;
import com.pi.sdk.print.common.constants.CSPageSizes;
import com.pi.sdk.print.common.exception.CSRendererException;
import com.pi.sdk.print.common.utils.CSJpegResolutionUtil;
import com.pi.sdk.print.common.utils.CSPrintSDKUtils;
import com.pi.sdk.print.renderer.CSRenderer;
import com.pi.sdk.print.renderer.image.encode.CSJpegDecompress;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CSPCL3Renderer implements CSRenderer, CSPCL3RendererCallback {

	/**
	 * Collects every chunk of native output across pages until freeData resets it.
	 */
	private ByteArrayOutputStream _byteArrayOutputStream;

	private CSPCL3NativeWrapper _csPCL3NativeWrapper;

	private CSJobDetails _csJobDetails;

	public CSPCL3Renderer() {
		_byteArrayOutputStream = new ByteArrayOutputStream();
	}

	@Override
	public void cacheTill(byte cache) {
		// The stored level is replaced, not raised: zero or negative input leaves 0, so getData
		// then always returns the buffer. For example, cacheTill(2) yields data only after endJob.
		_myCache = 0;
		if (cache > _myCache) {
			_myCache = cache;
		}
		_currentCSCacheControl = 0;// reset
	}

	@Override
	public byte[] getData() {
		byte[] data;
		// With level 1, the first call after endPage returns the whole buffer and resets the
		// counter, so later calls return null until the next page ends.
		if (_currentCSCacheControl < _myCache) {
			data = null;
		} else {
			_currentCSCacheControl = 0;// reset
			data = _byteArrayOutputStream.toByteArray();
		}
		return data;
	}

	@Override
	public void freeData() throws CSRendererException {
		try {
			// Writes a copy of the buffer to a file before clearing it; any IOException becomes a
			// CSRendererException.
			CSPrintSDKUtils.writeDataToFile("PCL3Final.prn", _byteArrayOutputStream.toByteArray());
			_byteArrayOutputStream.flush();
			_byteArrayOutputStream.reset();
		} catch (IOException e) {
			e.printStackTrace();
			throw new CSRendererException("Method: CSPSRenderer#freeData" + e.getMessage());
		}
	}

	private byte _myCache = 0;
	/**
	 * Progress counter: 0 after a reset, 1 after endPage, 2 after endJob.
	 */
	private byte _currentCSCacheControl = 0;

	@Override
	public String startJob(CSJobDetails csJobDetails) {
		_csJobDetails = csJobDetails;
		_csPCL3NativeWrapper = new CSPCL3NativeWrapper(this);// init it to
		// callback
		_csPCL3NativeWrapper.startJobWrapper(csJobDetails);
		// The native result is not returned; callers always get null.
		return null;
	}

	@Override
	public void endJob() {
		// Setting 2 lets getData return the buffer when cacheTill asked for end of job.
		_currentCSCacheControl = 2;
		_csPCL3NativeWrapper.endJobWrapper();
	}

	@Override
	public void startPage() {
	}

	@Override
	public void endPage() {
		_currentCSCacheControl = 1;
	}

	@Override
	public void drawImage(Bitmap image, float xPosition, float yPosition) throws CSRendererException {
		/*
		 * pcl 3 does not support bitmap
		 */
	}

	@Override
	public void updateData(byte[] b, long pJobId, boolean eof) {
		try {
			// The job id and end flag are ignored; chunks are simply appended in arrival order.
			_byteArrayOutputStream.write(b);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void drawImageFromFile(String tempImagePath) throws CSRendererException {
		// Always targets 300 dpi; if resizing fails, the original path comes back and is used as
		// is.
		String resizeBitmap = resizeBitmap(tempImagePath, 300);
		CSJpegDecompress csJpegDecompress = new CSJpegDecompress(resizeBitmap);

		CSUIUtils.log("filePath ===== > " + resizeBitmap + ", pageOrientation = " + _csJobDetails.getPageOrientation());

		final String CSPRINTIJINNI_APP_TEMP_FILE_PATH = CSAppStrings.CSPRINTIJINNI_APP_TEMP_FILE_PATH;
		String tempBMPPath = CSPRINTIJINNI_APP_TEMP_FILE_PATH + "Pi" + System.currentTimeMillis() + "_BMP.bmp";

		// Uses the orientation that resizeBitmap may just have set on the job details; any result
		// other than 1 aborts the draw.
		int convertJPEGToBMP = csJpegDecompress.convertJPEGToBMP(resizeBitmap, tempBMPPath, _csJobDetails.getPageOrientation());
		if (convertJPEGToBMP != 1) {
			throw new CSRendererException();
		}

		CSUIUtils.log("tempBMPPath ===== > " + tempBMPPath);

		_csPCL3NativeWrapper.drawImageFromFileWrapper(tempBMPPath);
	}

	/**
	 * Scales by destResolution over the source resolution with no page fitting: a 600 dpi image
	 * 2400 pixels wide becomes 1200 at 300. Images already at 300 dpi, and any exception, return
	 * the source path.
	 */
	public String resizeBitmap1(String bitmapSourceFileName, float destResolution) {
		try {
			CSJpegResolutionUtil csJpegResolutionUtil = new CSJpegResolutionUtil();
			float srcResolution = csJpegResolutionUtil.getResolution(bitmapSourceFileName);

			if (srcResolution == 300.0f)
				return bitmapSourceFileName;

			CSUIUtils.log("srcResolution ===== > " + srcResolution);

			Bitmap bitmapSource = BitmapFactory.decodeFile(bitmapSourceFileName);
			bitmapSource.setDensity(300);

			float originalWidht = bitmapSource.getWidth();
			float originalHeight = bitmapSource.getHeight();

			float destWidht = (originalWidht / srcResolution) * destResolution;
			float destHeight = (originalHeight / srcResolution) * destResolution;

			Bitmap bitmap = Bitmap.createScaledBitmap(bitmapSource, (int) destWidht,
					(int) destHeight, true);

			final String CSPRINTIJINNI_APP_TEMP_FILE_PATH = CSAppStrings.CSPRINTIJINNI_APP_TEMP_FILE_PATH;

			String destFileName = CSPRINTIJINNI_APP_TEMP_FILE_PATH + "Pi"
					+ System.currentTimeMillis() + "_resizedImage.jpg";

			FileOutputStream out = new FileOutputStream(destFileName);

			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
			out.close();

			return destFileName;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmapSourceFileName;
	}

	@Override
	public String getPDL() {
		// Identifies the output as HP PCL by MIME type.
		return "application/vnd.hp-PCL";
	}

	public String resizeBitmap(String bitmapSourceFileName, float destResolution) {
		CSJpegResolutionUtil csJpegResolutionUtil = new CSJpegResolutionUtil();
		// The file's own dpi sets the pixel grid for page sizes and becomes the job's dots per
		// inch.
		final int srcResolution = csJpegResolutionUtil
				.getResolution(bitmapSourceFileName);

		CSUIUtils.log("srcResolution ===== > " + srcResolution);

		final float pageHeight = CSPageSizes
				.getHeightForPageSize(_csJobDetails.getMediaType());
		final float pageWidth = CSPageSizes
				.getWidthForPageSize(_csJobDetails.getMediaType());

		CSUIUtils.log("pageH -- " + pageHeight + " pageW -- " + pageWidth);

		// 300 dpi images on A4 or Letter paper are used as they are
		if (srcResolution == 300) {
			// Page sizes are floats in inches, so they are compared within a 0.001 tolerance.
			if ((Math.abs(pageWidth - 8.26f) < 0.001f)
					&& (Math.abs(pageHeight - 11.69f) < 0.001f))
				return bitmapSourceFileName;
			else if ((Math.abs(pageWidth - 8.5f) < 0.001f)
					&& (Math.abs(pageHeight - 11f) < 0.001f))
				return bitmapSourceFileName;
		}

		try {
			_csJobDetails.setDotsPerInch(srcResolution);

			// Printable area in pixels at the source dpi, less 0.1 inch; A4 at 200 dpi gives 1632
			// by 2318.
			float pageHeightPixels = pageHeight * srcResolution
					- 0.1f * srcResolution;
			float pageWidthPixels = pageWidth * srcResolution - 0.1f
					* srcResolution;

			boolean portraitPaper = pageHeightPixels < pageWidthPixels ? false
					: true;

			BitmapFactory.Options bmpOpt = new BitmapFactory.Options();
			// Reads only the dimensions, so the full image is not decoded just to measure it.
			bmpOpt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(bitmapSourceFileName, bmpOpt);

			float imageHeight = bmpOpt.outHeight;
			float imageWidth = bmpOpt.outWidth;

			CSUIUtils.log("imageWidth ===== > " + imageWidth + ", imageHeight ===== > " + imageHeight);
			CSUIUtils.log("pageWidthPixels ===== > " + pageWidthPixels + ", pageHeightPixels ===== > " + pageHeightPixels);

			int inSampleSize = 1;
			// The sample factor compares the image's shorter side with the matching page side and
			// is rounded, so it stays 1 when the image is under 1.5 times too large. For example,
			// a 3000 by 6000 image on that A4 page gives round(3000/1632) = 2.
			if ((imageHeight > pageHeightPixels) || (imageWidth > pageWidthPixels)) {
				if (imageWidth > imageHeight) {
					inSampleSize = Math.round((imageHeight / pageHeightPixels));
				} else {
					inSampleSize = Math.round((imageWidth / pageWidthPixels));
				}
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = inSampleSize;
			CSUIUtils.log("inSampleSize ===== > " + inSampleSize);
			Bitmap bitmapSource = BitmapFactory.decodeFile(
					bitmapSourceFileName, options);

			imageHeight = bitmapSource.getHeight();
			imageWidth = bitmapSource.getWidth();

			CSUIUtils.log("imageWidth after sampling===== > " + imageWidth
					+ ", imageHeight after sampling===== > " + imageHeight);

			boolean portraitImage = imageHeight < imageWidth ? false : true;
			// Orientation becomes 1 only when paper and image orientations differ, except that a
			// landscape image narrower than the page stays at 0.
			if (portraitImage == false && imageWidth < pageWidthPixels) {
				_csJobDetails
						.setPageOrientation(0);
			} else if ((portraitPaper == true && portraitImage == true)) {
				_csJobDetails
						.setPageOrientation(0);
			} else if (portraitPaper == false && portraitImage == false) {
				_csJobDetails
						.setPageOrientation(0);
			} else if (portraitPaper == true && portraitImage == false) {
				_csJobDetails
						.setPageOrientation(1);
			} else {
				_csJobDetails
						.setPageOrientation(1);
			}

			// For a rotated layout the page axes are swapped, so the fit below measures against
			// the turned page.
			if (_csJobDetails.getPageOrientation() == 1) {
				float temp = pageHeightPixels;
				pageHeightPixels = pageWidthPixels;
				pageWidthPixels = temp;
			}

			int intHeight = (int) (imageHeight);
			int intWidth = (int) (imageWidth);

			// Margins are a fixed 20 pixels per side whatever the dpi, 40 per axis in total.
			float _page_ma_top = (0.2f / 2) * 200;
			float _page_ma_bottom = (0.2f / 2) * 200;
			float _page_ma_left = (0.2f / 2) * 200;
			float _page_ma_right = (0.2f / 2) * 200;

			pageWidthPixels -= (_page_ma_left + _page_ma_right);
			pageHeightPixels -= (_page_ma_top + _page_ma_bottom);

			// Gives the scale factors that fill width and height; the smaller one wins so the
			// image fits both ways. Continuing the example, 1500 by 3000 against 1592 by 2278
			// takes w2, about 0.76, giving roughly 1139 by 2278.
			float w1 = pageWidthPixels / (1.0f * imageWidth);
			float w2 = pageHeightPixels / (1.0f * imageHeight);

			if (w1 >= w2) {
				intHeight = (int) (pageHeightPixels);
				intWidth = (int) (imageWidth * w2);
			} else {
				intWidth = (int) (pageWidthPixels);
				intHeight = (int) (imageHeight * w1);
			}

			float destWidht;
			float destHeight;

			// The fitted size is used only when it shrinks the image; smaller images keep their
			// size. Either way pixels are converted from source dpi to destResolution, so 1139 by
			// 2278 at 200 dpi becomes 1708 by 3417 at 300.
			if ((imageWidth > intWidth) || (imageHeight > intHeight)) {
				destWidht = (int) ((intWidth * 1.0f / srcResolution) * destResolution);
				destHeight = (int) ((intHeight * 1.0f / srcResolution) * destResolution);
			} else {
				destWidht = (imageWidth / srcResolution) * destResolution;
				destHeight = (imageHeight / srcResolution) * destResolution;
			}

			CSUIUtils.log("imageWidth ===== > " + imageWidth
					+ ", imageHeight ===== > " + imageHeight);
			CSUIUtils.log("destWidht ===== > " + destWidht
					+ ", destHeight ===== > " + destHeight);

			final Bitmap bitmap = Bitmap.createScaledBitmap(bitmapSource,
					(int) destWidht, (int) destHeight, true);

			final String CSPRINTIJINNI_APP_TEMP_FILE_PATH = CSAppStrings.CSPRINTIJINNI_APP_TEMP_FILE_PATH;

			String destFileName = CSPRINTIJINNI_APP_TEMP_FILE_PATH + "Pi"
					+ System.currentTimeMillis() + "_resizedImage.jpg";

			FileOutputStream out = new FileOutputStream(destFileName);

			// Saved as a JPEG at quality 50 under a timestamped name in the app temp folder.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
			out.close();
			return destFileName;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on any exception, including a failed decode, so callers fall back to the
		// unresized file.
		return bitmapSourceFileName;
	}
}
