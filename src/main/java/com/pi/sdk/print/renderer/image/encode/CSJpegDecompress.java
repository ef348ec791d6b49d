/*
 * Wraps a native JPEG library, loaded as "jpeg-raw", for decoding, format conversion and PWG
 * raster to JPEG conversion. Most public methods pass straight through to a native method, and
 * DecodeJpeg and convertRGBtoGrayscaleJpeg use the path given to the constructor.
 * convertPWGRasterToJPEG stores the output prefix and Android context that pageDownloaded then
 * uses. pageDownloaded records each page's JPEG path in the shared job state of
 * CSProcessInputAndProgressScreen and sends a single print-update broadcast.
 */
package com.pi.sdk.print.renderer.image.encode;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pi.app.print.CSProcessInputAndProgressScreen;

public class CSJpegDecompress {
	private Context _context = null;
	private String _filePath;

	/**
	 * Set when the first accepted page triggers the broadcast, so later pages don't broadcast
	 * again.
	 */
	private boolean _isPrintInitiated = false;
	private String _destFilePathPrefix;

	public CSJpegDecompress(String filePath) {
		_filePath = filePath;
	}

	/**
	 * Accepts a page only when the job has no error code and the index lies within the start and
	 * end page range; an error or an index past the end frees native data instead.
	 */
	private void pageDownloaded(int pageIndex) {

		Log.d("GCPApplication", "pageDownloaded  got pageIndex :" + pageIndex);
		int endPageIndex = CSProcessInputAndProgressScreen._csJobStatus
				.getEndPageIndex();

		if (CSProcessInputAndProgressScreen._csJobStatus.getErrorCode() != 0
				|| pageIndex > endPageIndex) {
			releaseData();
			return;
		}

		int startPageIndex = CSProcessInputAndProgressScreen._csJobStatus
				.getStartPageIndex();
		if (pageIndex < startPageIndex || pageIndex > endPageIndex)
			return;

		synchronized (CSProcessInputAndProgressScreen._csJobStatus) {
			CSProcessInputAndProgressScreen._csJobStatus.setErrorCode(0);
		}

		// With prefix "/tmp/job" and pageIndex 3 this yields "/tmp/job_Page3.jpg".
		String destFileName = _destFilePathPrefix + "_Page" + pageIndex
					+ ".jpg";

		Log.d("GCPApplication", "pageDownloaded  pageIndex :" + pageIndex
				+ ", destFileName =" + destFileName);
		synchronized (CSProcessInputAndProgressScreen._downloadImagesPathVector) {
			CSProcessInputAndProgressScreen._downloadImagesPathVector
					.addElement(destFileName);
		}

		if (_context != null && !_isPrintInitiated) {
			_isPrintInitiated = true;
			_context.sendBroadcast(new Intent("GCP PRINT UPDATE"));
		}
	}

	public int convertPWGRasterToJPEG(String inputRasterfilepath,
			String destFilePathPrefix, Context context) {
		int retVal = 0;
		// Set before the native call so pageDownloaded has the prefix and context it reads.
		_destFilePathPrefix = destFilePathPrefix;
		_context = context;
		retVal = convertpwgrastertojpeg(inputRasterfilepath, destFilePathPrefix);
		return retVal;

	}

	public int DecodeJpeg() {
		int retVal = 0;
		retVal = readJpeg(_filePath);
		return retVal;
	}

	public byte[] getRawImageData(int offset, int rsize) {
		byte[] retVal = null;
		retVal = getRawImage(offset, rsize);
		return retVal;
	}

	public int releaseData() {
		return freeData();
	}

	static {
		// Loaded once at class initialization; every native method here depends on this library.
		System.loadLibrary("jpeg-raw");
	}

	public native int convertpwgrastertojpeg(String inputRasterfilepath,
			String destFilePathPrefix);

	public native int readJpeg(String filename);

	public native byte[] getRawImage(int offset, int rsize);

	public native int convertjpegTobmp(String jpegfilename, String bmpfilename,
			int portrait);

	public native int getjpegNumComponents(String destJpegFilepath);

	public native byte[] getRawImageGS(int offset, int rsize);

	public native int getchunkjpgimage(String inputFileName,
			String destFilePath, int width, int height, int qtype);

	public native int converttograyscale(String srcJpegFilepath,
			String destJpegFilepath);

	public native int freeData();

	public native int freeData_gs();

	public native int convertjpeg2rawimage(String scrfilename,
			String destfilename);

	public native int convertjpeg2grayrawimage(String scrfilename,
			String destfilename);

	/**
	 * Uses the constructor's path as the source image.
	 */
	public int convertRGBtoGrayscaleJpeg(String destJpegFilepath) {
		return converttograyscale(_filePath, destJpegFilepath);
	}

	public int convertJPEGToBMP(String srcFilePath, String destFilePath,
			int portrait) {
		return convertjpegTobmp(srcFilePath, destFilePath, portrait);
	}

	public int convertjpegToRawImage(String srcfilename, String destfilename) {
		return convertjpeg2rawimage(srcfilename, destfilename);
	}

	public int convertjpegToGrayRawImage(String srcfilename, String destfilename) {
		return convertjpeg2grayrawimage(srcfilename, destfilename);
	}
}
