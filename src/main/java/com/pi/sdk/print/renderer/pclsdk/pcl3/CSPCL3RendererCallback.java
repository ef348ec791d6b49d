/*
 * Receives each chunk of print data that native PCL3 rendering produces.
 */
package com.pi.sdk.print.renderer.pclsdk.pcl3;

interface CSPCL3RendererCallback {
	void updateData(byte[] data, long dataSize, boolean isEndPageComplete);
}
