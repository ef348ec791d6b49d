/*
 * Holds integer codes for the gray and RGB color spaces.
 */
package com.pi.sdk.print.renderer.pclsdk.pcl6;

class CSColorSpace {
	public static final int eGray = 1;
	public static final int eRGB = 2;
}
