/*
 * Persists the Flickr OAuth token, token secret and a logged-in flag in a private
 * SharedPreferences file and reads them back. Each method opens the file by name from the Context
 * it is given, so any Context of the app reaches the same data. The writer saves all three values
 * in one editor commit. The readers fall back to false or empty strings when nothing has been
 * stored.
 */
package com.alvevio.photoshare.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvevio.photoshare.utils.CSLogger;

import java.util.Vector;

public class CSFlickrPreferences {

	/**
	 * Name of the preferences file; the other three strings are the keys inside it.
	 */
	private String FLICKR_LOGIN_DETAILS = "FLICKR_LOGIN_DETAILS";
	private String FLICKR_OAUTH_TOKEN = "FLICKR_OAUTH_TOKEN";
	private String FLICKR_OAUTH_TOKEN_SECRET = "FLICKR_OAUTH_TOKEN_SECRET";
	private String FLICKR_IS_LOGIN = "FLICKR_IS_LOGIN";

	/**
	 * Set the Flickr Login details on successful authentication
	 * @param context 
	 * @param flickrOauthToken 
	 * @param flickrOauthTokenSecret 
	 * @param isFlickrLogin
	 */
	public void setFlickrLogin(Context context, String flickrOauthToken, String flickrOauthTokenSecret, boolean isFlickrLogin) {
		SharedPreferences flicker_preferences = context.getSharedPreferences(FLICKR_LOGIN_DETAILS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = flicker_preferences.edit();
		editor.putString(FLICKR_OAUTH_TOKEN, flickrOauthToken);
		editor.putString(FLICKR_OAUTH_TOKEN_SECRET, flickrOauthTokenSecret);
		editor.putBoolean(FLICKR_IS_LOGIN, isFlickrLogin);
		// commit writes the three keys together synchronously, so a later isFlickrLogin or
		// getFlickrLogin call sees the new values.
		editor.commit();
	}

	/**
	 * Check whether the Flickr login flag is set
	 * @param context 
	 * @return
	 */
	public boolean isFlickrLogin(Context context) {

		SharedPreferences flicker_preferences = context.getSharedPreferences(FLICKR_LOGIN_DETAILS, Context.MODE_PRIVATE);
		// Returns false when the flag has never been written.
		return flicker_preferences.getBoolean(FLICKR_IS_LOGIN, false);
	}

	/**
	 * Get Flickr Login Details
	 * @param context 
	 * @return
	 */
	public Vector<String> getFlickrLogin(Context context) {

		CSLogger.log("getFlickrLogin  context "+ context);

		SharedPreferences flicker_preferences = context.getSharedPreferences(FLICKR_LOGIN_DETAILS, Context.MODE_PRIVATE);

		// Order is fixed: index 0 holds the token and index 1 the secret, and callers read them by
		// position.
		Vector<String> logindetails = new Vector<String>();
		// With nothing stored, the empty-string defaults give a Vector of two empty strings rather
		// than null entries.
		String oauthtoken = flicker_preferences.getString(FLICKR_OAUTH_TOKEN,"");
		String oauthtokensecret = flicker_preferences.getString(FLICKR_OAUTH_TOKEN_SECRET,"");

		logindetails.add(oauthtoken);
		logindetails.add(oauthtokensecret);

		return logindetails; 

	}
}
