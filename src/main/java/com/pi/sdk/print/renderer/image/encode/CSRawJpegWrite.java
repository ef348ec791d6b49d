/*
 * Passes a file name to native rwjpeg at construction, ignoring its result.
 */
package com.pi.sdk.print.renderer.image.encode;

public class CSRawJpegWrite {

	public native String rwjpeg(String filename);

	public CSRawJpegWrite(String filename) {
		rwjpeg(filename);
	}

	static {
		System.loadLibrary("jpeg-raw");
	}

}
