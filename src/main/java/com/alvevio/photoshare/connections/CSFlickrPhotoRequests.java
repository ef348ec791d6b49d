package com.alvevio.photoshare.connections;

import android.content.Context;

import com.alvevio.photoshare.constants.CSPhotoShareConstants;
import com.alvevio.photoshare.sharedpreferences.CSFlickrPreferences;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.TreeMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flickr REST calls for the signed-in user, signed with the access token stored by
 * CSFlickrPreferences. Each returns Flickr's JSON answer ("stat" is "fail" on an error).
 */
public class CSFlickrPhotoRequests {

	private String oauthToken;
	private String oauthTokenSecret;

	public CSFlickrPhotoRequests(Context context) {
		Vector<String> login = new CSFlickrPreferences().getFlickrLogin(context);
		oauthToken = login.get(0);
		oauthTokenSecret = login.get(1);
	}

	/**
	 * The user's photosets (flickr.photosets.getList).
	 */
	public JSONObject getPhotoSet() throws InvalidKeyException, NoSuchAlgorithmException, IOException, JSONException {
		return call(CSPhotoShareConstants.flickr_photoset_getlist_url, new TreeMap<String, String>());
	}

	/**
	 * One page of the user's photostream (flickr.photos.search for user "me").
	 */
	public JSONObject getAllPhotoSetPhotos(int perPage, int page) throws InvalidKeyException, NoSuchAlgorithmException,
			IOException, JSONException {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("user_id", "me");
		params.put("per_page", String.valueOf(perPage));
		params.put("page", String.valueOf(page));
		return call(CSPhotoShareConstants.flickr_photo_getAllPhoto_url, params);
	}

	/**
	 * One page of the photos in a photoset (flickr.photosets.getPhotos).
	 */
	public JSONObject getPhotoSetPhotos(String photosetId, int perPage, int page) throws InvalidKeyException,
			NoSuchAlgorithmException, IOException, JSONException {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("photoset_id", photosetId);
		params.put("per_page", String.valueOf(perPage));
		params.put("page", String.valueOf(page));
		return call(CSPhotoShareConstants.flickr_photoset_getPhotos_url, params);
	}

	private JSONObject call(String method, TreeMap<String, String> params) throws InvalidKeyException, NoSuchAlgorithmException,
			IOException, JSONException {
		params.put("method", method);
		params.put("format", "json");
		params.put("nojsoncallback", "1");
		params.put("oauth_token", oauthToken);
		// The signature covers the URL without its "?".
		String url = CSPhotoShareConstants.flickr_scope_url.substring(0, CSPhotoShareConstants.flickr_scope_url.indexOf('?'));
		return new JSONObject(CSFlickrOauthRequests.signedGet(url, params, oauthTokenSecret));
	}
}
