/*
 * Holds static helpers for two jobs. One extracts the text between two markers in a string. The
 * other saves and loads a list of strings in private shared preferences, stored as a count plus
 * numbered keys.
 */
package com.pi.app.print.gcp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Vector;

public class CSGCPBuyServicesCommonFunctions {

	public static String getStringValue(String originalString, String start,
			String end) {

		String returnValue = null;

		// The first occurrence of each marker is used. For example, ("<A>x</A>", "<A>", "</A>")
		// gives begin 0 and end 4, so the result is substring(3, 4), which is "x".
		int beginIndex = originalString.indexOf(start);
		int endIndex = originalString.indexOf(end);

		// The lowercase retry happens only when the start marker is missing, and both markers are
		// lowered for it.
		if (beginIndex == -1) {

			start = start.toLowerCase();
			end = end.toLowerCase();

			beginIndex = originalString.indexOf(start);
			endIndex = originalString.indexOf(end);

		}

		// The result is null when the start marker is not found or the end marker does not come
		// after it.
		if (beginIndex >= 0 && endIndex > beginIndex) {
			returnValue = originalString.substring(beginIndex + start.length(),
					endIndex);
		}

		return returnValue;

	}

	static final String PREFERENCE = "com.printjinni.app";
	static Vector<String> vector_ifo;

	public static void setVctorInfo(Context context, Vector<String> vectorinfo) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Keys are 1-based (vector_info1 to vector_infoN) and "Size" holds N. getVctorInfo reads
		// back with this same scheme.
		int index = 1;
		editor.putInt("Size", vectorinfo.size());
		for (int i = 0; i < vectorinfo.size(); i++) {
			editor.putString("vector_info" + index, vectorinfo.elementAt(i)
					.toString());
			index++;
		}
		editor.commit();
	}

	public static Vector<String> getVctorInfo(Context context) {
		Vector<String> returnVector = new Vector<String>();
		SharedPreferences preferences = context.getSharedPreferences(
				PREFERENCE, Activity.MODE_PRIVATE);
		int size = preferences.getInt("Size", 0);
		int index = 1;
		for (int i = 0; i < size; i++) {
			// A missing key yields "", so the returned list always has exactly "Size" entries.
			returnVector.add(preferences.getString("vector_info" + index, ""));
			index++;
		}
		return returnVector;
	}

}
