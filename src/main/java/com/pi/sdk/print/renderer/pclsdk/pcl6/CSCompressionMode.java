/*
 * Holds the integer code for JPEG compression as a constant.
 */
package com.pi.sdk.print.renderer.pclsdk.pcl6;

class CSCompressionMode {
	public static final int eJPEGCompression = 2;

}
