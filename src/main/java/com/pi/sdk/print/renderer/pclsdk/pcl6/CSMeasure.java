/*
 * Holds the integer code for inch units, read by the renderer's startJob.
 */
package com.pi.sdk.print.renderer.pclsdk.pcl6;

class CSMeasure {
	public static final int eInch = 0;
}
