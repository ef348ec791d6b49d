/*
 * Static helpers that keep discovery state in the "NetworkDevices" preferences file, the same name
 * CSFetchDataService declares. That state is the device address set per network id, the last
 * location, locale, country and push token. Each setter commits at once. Most getters return null
 * when their key is absent, so callers check before use.
 */
package com.pi.sdk.discovery;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.pi.core.CSMediator;

import java.util.ArrayList;
import java.util.Set;

public class CSNetworkDevicesInterface {
	public static final String PREFS_NAME = "NetworkDevices";

	/**
	 * Stores the discovered printers with respect to the BSSID.
	 */

	public static void updateNetworkList(Context context, String networkid,
			Set<String> deviceList) {
		// Replaces any set already stored for this network id; exceptions are swallowed.
		SharedPreferences _printJinniSharedPreferences = context
				.getSharedPreferences(PREFS_NAME, 0);

		Editor editor = _printJinniSharedPreferences.edit();
		try {

			editor.putStringSet(networkid, deviceList);
			editor.commit();
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	/**
	 * Fetches the printers stored for the bssid.
	 */

	public static Set<String> getNetworkList(Context context, String networkid) {
		// Stays null when nothing is stored for this id or the read throws.
		Set<String> deviceList = null;
		try {
			SharedPreferences _printJinniSharedPreferences = context
					.getSharedPreferences(PREFS_NAME, 0);

			deviceList = _printJinniSharedPreferences.getStringSet(networkid,
					null);
		} catch (Exception e) {
			e.getStackTrace();
		}
		return deviceList;
	}

	public static void setGPSValue(Context context, double Latitude,
			double Longitude) {
		SharedPreferences _printJinniSharedPreferences = context
				.getSharedPreferences(PREFS_NAME, 0);
		Editor editor = _printJinniSharedPreferences.edit();
		// Narrowed to float, which keeps roughly seven significant digits; getGPSValue reads these
		// back as floats.
		editor.putFloat("Latitude", (float) Latitude);
		editor.putFloat("Longitude", (float) Longitude);

		editor.commit();
	}

	public static ArrayList<Float> getGPSValue(Context context) {
		float Latitude;
		float Longitude;

		ArrayList<Float> GPSValues = new ArrayList<Float>();

		SharedPreferences _printJinniSharedPreferences = context
				.getSharedPreferences(PREFS_NAME, 0);
		// Both keys are required, so a lone coordinate reads as no location. The list holds
		// latitude then longitude, the order sendDataDmsServer reads with get(0) and get(1).
		if ((_printJinniSharedPreferences.contains("Latitude"))
				&& (_printJinniSharedPreferences.contains("Longitude"))) {
			Latitude = _printJinniSharedPreferences.getFloat("Latitude", 0);
			Longitude = _printJinniSharedPreferences.getFloat("Longitude", 0);
			GPSValues.add(Latitude);
			GPSValues.add(Longitude);
		} else {
			GPSValues = null;
		}

		return (GPSValues);

	}

	public static void setLocale(Context context, String Locale) {
		SharedPreferences _printJinniSharedPreferences = context
				.getSharedPreferences(PREFS_NAME, 0);
		Editor editor = _printJinniSharedPreferences.edit();
		editor.putString("LOCALE", Locale);

		editor.commit();
	}

	public static String getLocale(Context context) {
		String Locale;

		SharedPreferences _printJinniSharedPreferences = context
				.getSharedPreferences(PREFS_NAME, 0);
		if (_printJinniSharedPreferences.contains("LOCALE")) {
			Locale = _printJinniSharedPreferences.getString("LOCALE", null);
		} else {
			Locale = null;
		}

		return (Locale);

	}

	public static void setSelectedCountry(Context context, String Country) {
		SharedPreferences _printJinniSharedPreferences = context
				.getSharedPreferences(PREFS_NAME, 0);
		Editor editor = _printJinniSharedPreferences.edit();
		editor.putString("COUNTRY", Country);

		editor.commit();
	}

	public static String getSelectedCountry(Context context) {
		SharedPreferences _printJinniSharedPreferences = context
				.getSharedPreferences(PREFS_NAME, 0);
		if (_printJinniSharedPreferences.contains("COUNTRY")) {
			return (_printJinniSharedPreferences.getString("COUNTRY", null));
		}
		// Without a stored COUNTRY, falls back to the mediator's MYCOUNTRY value, defaulting to
		// "unknow".
		String	SelectedCountry = CSMediator.getSharedPreferences().getString(
				"MYCOUNTRY", "unknow");

		return (SelectedCountry);

	}
	
	public static void setGCMValue(Context context, String Token) {
		SharedPreferences _printJinniSharedPreferences = context
				.getSharedPreferences(PREFS_NAME, 0);
		Editor editor = _printJinniSharedPreferences.edit();
		editor.putString("GCM_TOKEN", Token);

		editor.commit();
	}

	public static String getGCMValue(Context context) {
		String GCM_TOKEN;

		SharedPreferences _printJinniSharedPreferences = context
				.getSharedPreferences(PREFS_NAME, 0);
		// Null when no token was stored, in which case sendDataDmsServer omits the AppToken
		// attribute.
		if (_printJinniSharedPreferences.contains("GCM_TOKEN")) {
			GCM_TOKEN = _printJinniSharedPreferences.getString("GCM_TOKEN", null);
		} else {
			GCM_TOKEN = null;
		}

		return (GCM_TOKEN);

	}

}
