/*
 * Sends a print job to an Epson printer through a native wrapper. startJob initializes the
 * library, probes the printer at the job's IP address and opens the job, and endJob closes the job
 * and uninitializes the library. Between startPage and endPage, image files are cut into
 * horizontal strips; each strip is scaled, re-encoded as JPEG, converted to a raw file and handed
 * to the wrapper. The result of each job, page and draw call is written to the shared job status
 * as 200 for 0 and 201 otherwise. The job details stored by startJob give the media size and
 * receive the resolution and orientation.
 */
package com.pi.sdk.print.renderer.epsonsdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.pi.app.common.CSUIUtils;
import com.pi.app.print.CSProcessInputAndProgressScreen;
import com.pi.core.CSAppStrings;
import com.pi.sdk.print.common.CSJobDetails;
import com.pi.sdk.print.common.constants.CSPageSizes;
import com.pi.sdk.print.common.exception.CSRendererException;
import com.pi.sdk.print.common.utils.CSJpegResolutionUtil;
import com.pi.sdk.print.renderer.CSRenderer;
import com.pi.sdk.print.renderer.image.encode.CSJpegDecompress;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CSEpsonRenderer implements CSRenderer {

	/**
	 * Created in startJob and set to null in endJob, so any page or draw call outside that span
	 * throws NullPointerException.
	 */
	private CSEpsonNativeWrapper _csEpsonNativeWrapper;
	/**
	 * Stored by startJob; resizeBitmap reads the media type from it and writes the dots per inch
	 * and page orientation into it.
	 */
	private CSJobDetails _csJobDetails;

	public String getPDL() {
		return "application/vnd.hp-PCL";
	}

	public void cacheTill(byte flushConstant) {

	}

	public byte[] getData() {
		return null;
	}

	public void freeData() throws CSRendererException {

	}

	public String startJob(CSJobDetails jobDetails) {
		_csEpsonNativeWrapper = new CSEpsonNativeWrapper();
		_csJobDetails = jobDetails;
		int retVal = -1;
		// The static flag is cleared just before it is tested, so initialization, probing and the
		// 200 status run on every startJob call.
		CSEpsonNativeWrapper.isInitializedLibrary = false ;
		if (!CSEpsonNativeWrapper.isInitializedLibrary) {
			_csEpsonNativeWrapper.initializeEPSONLibrary();
			_csEpsonNativeWrapper.probePrinter(jobDetails.getIpAddress());
			CSProcessInputAndProgressScreen._csJobStatus.setEpsonErrorCode(200);
			CSEpsonNativeWrapper.isInitializedLibrary = true;
		}
		retVal = _csEpsonNativeWrapper.startJobWrapper(jobDetails);
		switch (retVal) {
		case 0: {
			CSProcessInputAndProgressScreen._csJobStatus.setEpsonErrorCode(200);
		}
			break;
		default:
			CSProcessInputAndProgressScreen._csJobStatus.setEpsonErrorCode(201);
			break;
		}
		// Always returns null; errors are reported only through the job status code.
		return null;
	}

	public void endJob() {
		int retVal = -1;
		retVal = _csEpsonNativeWrapper.endJobWrapper();
		// The library is uninitialized whatever endJobWrapper returned; its result is kept and
		// mapped to a status afterwards.
		_csEpsonNativeWrapper.unInitializeEPSONLibraryWrapper();
		CSEpsonNativeWrapper.isInitializedLibrary = false ;
		switch (retVal) {
		case 0: {
			CSProcessInputAndProgressScreen._csJobStatus.setEpsonErrorCode(200);
		}
			break;
		default:
			CSProcessInputAndProgressScreen._csJobStatus.setEpsonErrorCode(201);
			break;
		}
		_csEpsonNativeWrapper = null;
	}

	public void startPage() {
    	int retVal = -1;
    	retVal = _csEpsonNativeWrapper.startPage();
    	switch (retVal) {
		case 0: {
			CSProcessInputAndProgressScreen._csJobStatus.setEpsonErrorCode(200);
		}
    		break;
    
		default:
			CSProcessInputAndProgressScreen._csJobStatus.setEpsonErrorCode(201);
			break;
		}
	}

	public void endPage() {
		int retVal = -1;
    	retVal = _csEpsonNativeWrapper.endPage();
    	switch (retVal) {
		case 0: {
			CSProcessInputAndProgressScreen._csJobStatus.setEpsonErrorCode(200);
		}
    		break;
    
		default:
			CSProcessInputAndProgressScreen._csJobStatus.setEpsonErrorCode(201);
			break;
		}
	}

	public void drawImage(Bitmap image, float xPosition, float yPosition)
			throws CSRendererException {

	}

	public void drawImageFromFile(String imagePath) throws CSRendererException {
		// The wrapper flag is set before resizeBitmap because the strip loop reads it to choose
		// color or gray conversion; 360 is used there as a dots-per-inch factor for the output
		// size, not as a height.
		_csEpsonNativeWrapper._isColorImage = true;
		int maxPrinterImageHeight = 360;
		resizeBitmap(imagePath, maxPrinterImageHeight);
	}

	public void drawGrayImageFromFile(String imagePath)
			throws CSRendererException {
		_csEpsonNativeWrapper._isColorImage = false;
		int maxPrinterImageHeight = 360;
		resizeBitmap(imagePath, maxPrinterImageHeight);
	}

	/**
	 * Works out the page size at the file's resolution, chooses an orientation, fits the image
	 * inside the page, then decodes, scales and draws it one strip of up to 360 rows at a time.
	 */
	public void resizeBitmap(String bitmapSourceFileName,
			float maxPrinterImageHeight) throws CSRendererException {

		CSJpegResolutionUtil csJpegResolutionUtil = new CSJpegResolutionUtil();
		int srcResolution = csJpegResolutionUtil
				.getResolution(bitmapSourceFileName);
		CSUIUtils.log("srcResolution ===== > " + srcResolution);
		float pageHeight = CSPageSizes.getHeightForPageSize(_csJobDetails
				.getMediaType());
		float pageWidth = CSPageSizes.getWidthForPageSize(_csJobDetails
				.getMediaType());

		_csJobDetails.setDotsPerInch(srcResolution);

		// The page size is multiplied by the resolution, then 0.1 × resolution is taken off each
		// side; for example, 8.5 at 300 gives 2550 − 30 = 2520.
		pageHeight = pageHeight * (float) srcResolution;
		pageWidth = pageWidth * (float) srcResolution;
		pageHeight = pageHeight - ((float) 0.1 * (float) srcResolution);
		pageWidth = pageWidth - ((float) 0.1 * (float) srcResolution);

		boolean isPage_Portrait = true;
		if (pageHeight < pageWidth) {
			isPage_Portrait = false;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();

		// A bounds-only decode reads the image size without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(bitmapSourceFileName, options);

		// gather image size
		float imageHeight = options.outHeight;
		float imageWidth = options.outWidth;

		CSUIUtils.log("imageWidth ===== > " + imageWidth + ", imageHeight ===== > " + imageHeight);

		CSUIUtils.log("pageWidthPixels ===== > " + pageWidth + ", pageHeightPixels ===== > " + pageHeight);

		// New options are needed because the strip decodes further down must return pixels, not
		// just bounds.
		options = new BitmapFactory.Options();
		Runtime.getRuntime().gc();

		CSJpegDecompress csJpegDecompress = new CSJpegDecompress(bitmapSourceFileName);
		CSUIUtils.log("imageWidth after sampling===== > " + imageWidth + ", imageHeight after sampling===== > " + imageHeight);
		boolean isImage_Portrait = true;
		if (imageHeight < imageWidth) {
			isImage_Portrait = false;
		}

		// Orientation 1 swaps the page width and height below
		if (isImage_Portrait == false && imageWidth < pageWidth) {
			_csJobDetails.setPageOrientation(0);
		} else if (isPage_Portrait == true && isImage_Portrait == true) {
			_csJobDetails.setPageOrientation(0);
		} else if (isPage_Portrait == false && isImage_Portrait == false) {
			_csJobDetails.setPageOrientation(0);
		} else if (isPage_Portrait == true && isImage_Portrait == false) {
			_csJobDetails.setPageOrientation(1);
		} else {
			_csJobDetails.setPageOrientation(1);
		}

		if (_csJobDetails.getPageOrientation() == 1) {
			float tempHeight = pageHeight;
			pageHeight = pageWidth;
			pageWidth = tempHeight;
		}

		int newImageHeight;
		int newImageWidth;

		int intImageHeight = (int) imageHeight;
		int intImageWidth = (int) imageWidth;

		// A 40-pixel margin is removed, and the smaller scale wins; for example, a 2480×3468 page
		// and a 4000×3000 image give 0.62 against 1.156, so the result is 2480 wide and 0.62 ×
		// 3000 = 1860 high.
		pageWidth = pageWidth - 40;
		pageHeight = pageHeight - 40;
		if (pageWidth / (float) (1 * imageWidth) >= pageHeight
				/ (float) (1 * imageHeight)) {
			newImageHeight = (int) (pageHeight);
			final float scaleRatio = pageHeight / (float) (1 * imageHeight);
			newImageWidth = (int) (scaleRatio * imageWidth);
		} else {
			newImageWidth = (int) (pageWidth);
			final float scaleRatio = pageWidth / (float) (1 * imageWidth);
			newImageHeight = (int) (scaleRatio * imageHeight);
		}

		Log.d("epson", "pageWidthPixels " + pageWidth);
		Log.d("epson", "pageHeightPixels " + pageHeight);
		Log.d("epson", "newImageWidth " + newImageWidth);
		Log.d("epson", "newImageHeight " + newImageHeight);

		// The output size is the image size in inches times 360; for example, 600 px at 300 dpi
		// gives 720. The fitted size replaces it, truncated, only when the image is larger than
		// the fitted size.
		float destWidht = (imageWidth / srcResolution) * maxPrinterImageHeight;
		float destHeight = (imageHeight / srcResolution)
				* maxPrinterImageHeight;
		if (imageWidth > newImageWidth || imageHeight > newImageHeight) {
			destWidht = ((float) (newImageWidth * 1f / srcResolution) * maxPrinterImageHeight);
			destWidht = (int) (destWidht);
			destHeight = ((float) (newImageHeight * 1f / srcResolution) * maxPrinterImageHeight);
			destHeight = (int) (destHeight);
		}

		CSUIUtils.log("imageWidth ===== > " + imageWidth
				+ ", imageHeight ===== > " + imageHeight);
		CSUIUtils.log("destWidht ===== > " + destWidht
				+ ", destHeight ===== > " + destHeight);

		// For example, an image 1000 rows high goes out as strips of 360, 360 and 280 rows; the
		// first is flagged as first and the last as last.
		int stripHeight = 360;
		if (imageHeight < stripHeight) {
			stripHeight = (int) imageHeight;
		}
		int sentHeight = 0;
		System.gc();
		while (sentHeight < imageHeight) {
			_csEpsonNativeWrapper._isLastStrip = false;
			_csEpsonNativeWrapper._isFirstStrip = 0;
			if ((imageHeight - sentHeight) <= 360.0F) {
				stripHeight = (int) (imageHeight) - sentHeight;
				_csEpsonNativeWrapper._isLastStrip = true;
			}
			if (sentHeight == 0) {
				_csEpsonNativeWrapper._isFirstStrip = 1;
			}
			String chunkJpgFilePath = CSAppStrings.CSPRINTIJINNI_APP_TEMP_FILE_PATH
					+ "Pi" + System.currentTimeMillis() + "_chunkImage.jpg";
			csJpegDecompress.getchunkjpgimage(bitmapSourceFileName,
					chunkJpgFilePath, (int) imageWidth, stripHeight,
					_csEpsonNativeWrapper._isFirstStrip);
			CSUIUtils.log("return from getchunkjpgimage ");
			Bitmap bitmapSource = BitmapFactory.decodeFile(chunkJpgFilePath, options);
			System.gc();

			// Each strip's output height is its share of destHeight, in proportion to its share of
			// the source rows.
			int stripDestHeight = (int) (stripHeight * destHeight / imageHeight);

			final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmapSource,
					(int) destWidht, stripDestHeight, true);
			// The decoded strip is recycled right after scaling, so only the scaled copy stays in
			// memory.
			bitmapSource.recycle();

			String destFileName = CSAppStrings.CSPRINTIJINNI_APP_TEMP_FILE_PATH
					+ "Pi" + System.currentTimeMillis() + "_resizedImage.jpg";
			FileOutputStream out = null;
			try {
				// If the output file cannot be opened, the scaled bitmap is recycled and
				// CSRendererException ends the whole strip loop.
				out = new FileOutputStream(destFileName);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				scaledBitmap.recycle();
				throw new CSRendererException();
			}
			// The strip is re-encoded as JPEG at quality 50 before the wrapper gets it.
			scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
			scaledBitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// sentHeight moves forward before the strip is drawn; a draw failure that throws
			// leaves the remaining rows unsent.
			sentHeight = sentHeight + stripHeight;
		
			if (_csEpsonNativeWrapper._isColorImage) {
				drawColorImage(destFileName);
			} else {
				drawGrayImage(destFileName);
			}
		}
		System.gc();
	}

	/**
	 * Reads the strip's pixel size with a bounds-only decode and converts the JPEG to a raw color
	 * file; a nonzero conversion result throws, and otherwise the wrapper gets the raw path and
	 * size.
	 */
	void drawColorImage(String destFileName) throws CSRendererException {
		int retVal;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(destFileName, options);

		float imageHeight = options.outHeight;
		float imageWidth = options.outWidth;

		CSJpegDecompress csJpegDecompress = new CSJpegDecompress(destFileName);
		String tempRAWPath = CSAppStrings.CSPRINTIJINNI_APP_TEMP_FILE_PATH
				+ "Pi" + System.currentTimeMillis() + "_RAW.raw";

		int returnValue = csJpegDecompress.convertjpeg2rawimage(destFileName,
				tempRAWPath);
		if (returnValue != 0) {
			throw new CSRendererException();
		}

		retVal = _csEpsonNativeWrapper.drawImageFromFileWrapper(tempRAWPath,
				imageWidth, imageHeight);
		switch (retVal) {
		case 0: {
			CSProcessInputAndProgressScreen._csJobStatus.setEpsonErrorCode(200);
		}
			break;

		default:
			CSProcessInputAndProgressScreen._csJobStatus.setEpsonErrorCode(201);
			break;
		}
	}

	/**
	 * Works like drawColorImage, but the conversion produces a gray raw file.
	 */
	void drawGrayImage(String imagePath) throws CSRendererException {
		int retVal;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);

		float imageHeight = options.outHeight;
		float imageWidth = options.outWidth;

		CSJpegDecompress csJpegDecompress = new CSJpegDecompress(imagePath);
		String tempRAWPath = CSAppStrings.CSPRINTIJINNI_APP_TEMP_FILE_PATH
				+ "Pi" + System.currentTimeMillis() + "_RAW.raw";

		int returnValue = csJpegDecompress.convertjpeg2grayrawimage(imagePath,
				tempRAWPath);
		if (returnValue != 0) {
			throw new CSRendererException();
		}
		retVal = _csEpsonNativeWrapper.drawImageFromFileWrapper(tempRAWPath,
				imageWidth, imageHeight);
		switch (retVal) {
		case 0: {
			CSProcessInputAndProgressScreen._csJobStatus.setEpsonErrorCode(200);
		}
			break;

		default:
			CSProcessInputAndProgressScreen._csJobStatus.setEpsonErrorCode(201);
			break;
		}
	}
}
