/*
 * Turns the job into PCL3 output by bridging to a native library, which is loaded once when this
 * class is first used. startJobWrapper, drawImageFromFileWrapper and endJobWrapper each pass a
 * call on to a native method. Native code returns its output bytes by calling
 * callbackGetPrintStream, which hands each chunk to the callback given to the constructor.
 * CSPCL3Renderer creates one instance per job and calls start, draw and end on it.
 */
package com.pi.sdk.print.renderer.pclsdk.pcl3;

import android.util.Log;

import com.pi.app.common.CSUIUtils;
import com.pi.sdk.print.common.CSJobDetails;

public class CSPCL3NativeWrapper {

	/**
	 * Receives all native output for this instance; may be null, in which case the chunks are
	 * discarded.
	 */
	private CSPCL3RendererCallback _csPCL3RendererCallback;

	static {
		// Runs once when the class is initialized; if the library fails to load, the native
		// methods below cannot be bound.
		System.loadLibrary("grant-apdk");
	}

	public CSPCL3NativeWrapper(CSPCL3RendererCallback csPCL3RendererCallback) {
		_csPCL3RendererCallback = csPCL3RendererCallback;
	}

	public native String startJob(CSJobDetails csJobDetails);

	public void startJobWrapper(CSJobDetails csJobDetails) {
		// Quality is forced to 0 on every job before the details reach native code, replacing
		// whatever the caller set.
		csJobDetails.setQuality((byte) 0);
		Log.d("AlveVio", "From startJobWrapper ==================================== csJobDetails.getIpAddress() :" + csJobDetails.getIpAddress());
		Log.d("AlveVio", "From startJobWrapper ==================================== getIEEE1248DeviceId :" + csJobDetails.getIEEE1248DeviceId());
		Log.d("AlveVio", "From startJobWrapper ==================================== getJpegNumComponents :" + csJobDetails.getJpegNumComponents());
		Log.d("AlveVio", "From startJobWrapper ==================================== getMediaType :" + csJobDetails.getMediaType());
		Log.d("AlveVio", "Before startJob1 :");
		// The native return value is only logged; nothing is passed back to the caller.
		String test = startJob(csJobDetails);
		Log.d("AlveVio", "After startJob1 :" + test);
	}

	public native void endJob();

	public void endJobWrapper() {
		endJob();
	}

	public native void cancelJob();

	public native void drawImageFromFile(String tempImagePath);

	public void drawImageFromFileWrapper(String tempImagePath) {
		Log.d("AlveVio", "From drawImageFromFileWrapper ==================================== tempImagePath :" + tempImagePath);

		try {
			drawImageFromFile(tempImagePath);
		} catch (OutOfMemoryError e) {
			CSUIUtils.log("pcl3 out of memory 2");
			e.printStackTrace();
			// Rethrown after logging so the caller still sees the out-of-memory failure.
			throw e;
		}
	}

	// Called from native code with each chunk of rendered print data
	private void callbackGetPrintStream(byte b[], long pJobId, boolean eof) {
		// Without a callback the chunk is dropped silently.
		if (_csPCL3RendererCallback != null) {
			try {
				Thread.sleep(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Passes the buffer, job id and end flag through unchanged.
			_csPCL3RendererCallback.updateData(b, pJobId, eof);
		}
	}
}
