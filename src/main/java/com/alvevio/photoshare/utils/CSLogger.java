/*
 * Sends each message to the Android debug log under one fixed tag.
 */
package com.alvevio.photoshare.utils;

import android.util.Log;

public class CSLogger {

	public static void log(String value) {
		Log.d("DemoDevPhotoShare", value);
	}
}
