/*
 * Builds the Google+ version of the album list by overriding the hooks of CSPicasaAlbumsList: the
 * sign-in intent, the album URL, the screen a row opens, and a JSON parser in place of the Atom
 * one. The base class's background task calls parseAlbums once per fetched page. parseAlbums
 * appends to labels and entries in step, so a row's index matches its extras. It returns the next
 * page's URL, which keeps that task fetching until it gets null.
 */
package com.alvevio.photoshare.activities;

import android.content.Intent;
import android.os.Bundle;

import com.alvevio.photoshare.connections.CSJSONParser;
import com.alvevio.photoshare.constants.CSPhotoShareConstants;
import com.alvevio.photoshare.info.CSGPlusAlbumPhotoInfo;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's public Google+ posts that hold photos, one album per post, after the same
 * sign-in as CSPicasaAlbumsList. A tap opens the post's photos in CSGPlusAlbumGridView.
 */
public class CSGPlusAlbumList extends CSPicasaAlbumsList {

	@Override
	protected String getSiteName() {
		return CSPhotoShareConstants.PHOTOSITE_LABEL_GOOGLEPLUS;
	}

	@Override
	protected Intent getSignInIntent() {
		Intent intent = new Intent(this, CSPhotoShareAuthenticationScreen.class);
		intent.setAction(CSPhotoShareConstants.GPLUS_WEB_REQUEST);
		intent.putExtra("GPLUS_WEB_URL", CSPhotoShareConstants.GPLUS_AUTHORIZATION_REQUEST_URL);
		return intent;
	}

	@Override
	protected String getAlbumsUrl(String token) {
		// The token sits between the two constant parts, and parseAlbums reuses this same URL as
		// the base for every later page.
		return CSPhotoShareConstants.GPLUS_WEB_ALBUM_LIST_URL + token + CSPhotoShareConstants.GPLUS_WEB_ALBUMS_PARTIAL_REQUEST_URL;
	}

	@Override
	protected Class<?> getAlbumScreen() {
		return CSGPlusAlbumGridView.class;
	}

	/**
	 * Adds a row per post whose attachments have an image and a full image; the album is named
	 * after the post's first attachment name. Returns the URL of the next page, or null.
	 */
	@Override
	protected String parseAlbums(String response, String token, Vector<String> labels, Vector<Bundle> entries)
			throws JSONException, IOException {
		JSONObject json = new JSONObject(response);
		JSONArray items = CSJSONParser.getJSONArray(json, "items");
		// A page with no "items" adds no rows but can still return a next-page URL.
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONArray attachments = CSJSONParser.getJSONArray(items.getJSONObject(i), "object/attachments");
			CSGPlusAlbumPhotoInfo album = new CSGPlusAlbumPhotoInfo();
			album.setgPlusThumnailPathMap(new ArrayList<String>());
			album.setgPlusFullImagePathMap(new ArrayList<String>());
			for (int j = 0; attachments != null && j < attachments.length(); j++) {
				JSONObject attachment = attachments.getJSONObject(j);
				String thumbnail = CSJSONParser.getJSONString(attachment, "image/url");
				String fullImage = CSJSONParser.getJSONString(attachment, "fullImage/url");
				// The name comes from the first attachment that has a displayName, whether or not
				// that attachment has images.
				if (album.getgPlusAlbumName() == null) {
					album.setgPlusAlbumName(CSJSONParser.getJSONString(attachment, "displayName"));
				}
				// An attachment missing either URL is skipped, so both lists always have the same
				// length and index i in one matches index i in the other.
				if (thumbnail != null && fullImage != null) {
					album.getgPlusThumnailPathMap().add(thumbnail);
					album.getgPlusFullImagePathMap().add(fullImage);
				}
			}
			// A post with no usable image gets no row. For example, a post named "Trip" with three
			// attachments, two of them with both URLs, gives the row "Trip (2)".
			if (album.getgPlusThumnailPathMap().size() > 0) {
				if (album.getgPlusAlbumName() == null) {
					album.setgPlusAlbumName(CSPhotoShareConstants.PHOTOSITE_LABEL_GOOGLEPLUS);
				}
				labels.add(album.getgPlusAlbumName() + " (" + album.getgPlusThumnailPathMap().size() + ")");
				Bundle extras = new Bundle();
				extras.putSerializable("CSGPLUS_ALBUMINFO", album);
				entries.add(extras);
			}
		}
		String nextPageToken = CSJSONParser.getJSONString(json, "nextPageToken");
		// The token is URL-encoded before it is appended, because it may hold characters that are
		// not allowed in a query string.
		return nextPageToken == null ? null : getAlbumsUrl(token) + "&pageToken=" + URLEncoder.encode(nextPageToken, CSPhotoShareConstants.ENC);
	}
}
