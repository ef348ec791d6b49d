package com.pi.app.print;

import android.content.Context;

/**
 * App-wide holder of the application context and the list of scanned images.
 */
public class ApplicationInfo {

	/**
	 * Intent extra: the Uri of the picture of a scanned code (CSCodeView).
	 */
	public static final String EXTRA_SCAN_URI = "com.pi.app.print.EXTRA_SCAN_URI";

	private static final String APPLICATION_NAME = "Pi Print";

	private static Context mContext = null;
	private static ScanImageArrayList mScanImagesArrayList = null;

	public static void setApplicationContext(Context context) {
		mContext = context;
	}

	public static Context getApplicationContext() {
		return mContext;
	}

	/**
	 * Starts a new, empty list of scanned images for the set context.
	 */
	public static void createScanImagesArray() {
		mScanImagesArrayList = new ScanImageArrayList(mContext);
	}

	/**
	 * A constant, so it can be read before the context is set.
	 */
	public static String getApplicationName() {
		return APPLICATION_NAME;
	}
}
