/*
 * Shows one photo site's albums and opens the one tapped. onCreate either starts CSGetAlbumsTask
 * with the stored token or opens sign-in; after sign-in, onActivityResult starts the task with the
 * returned code. Off the UI thread, the task trades the code for a token stored by setLogin. It
 * then fetches pages through httpRequest and passes each to parseAlbums until that returns null,
 * collecting rows in its own vectors. onPostExecute copies those rows into albumLabels and albums,
 * or shows a dialog that closes the screen. Subclasses replace getSiteName, getSignInIntent,
 * getAlbumsUrl, getAlbumScreen and parseAlbums.
 */
package com.alvevio.photoshare.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alvevio.photoshare.constants.CSPhotoShareConstants;
import com.alvevio.photoshare.utils.CSLogger;
import com.pi.app.CSAlertDialog;
import com.pi.app.common.CSUIUtils;
import com.pi.app.common.CSWiFiUtils;
import com.pi.app.print.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Lists the user's Picasa albums. Without a stored Google login it first signs in through the auth
 * screen (request code 1) and trades the returned code for an access token, kept in the
 * PICASA_LOGIN_DETAILS preferences. A tap opens the album (request code 100). CSGPlusAlbumList
 * reuses this screen for Google+.
 */
public class CSPicasaAlbumsList extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Row texts, and for each row the extras that open it.
	 */
	private Vector<String> albumLabels = new Vector<String>();
	/**
	 * Kept index-aligned with albumLabels, because onItemClick uses the list position to pick the
	 * extras here.
	 */
	private Vector<Bundle> albums = new Vector<Bundle>();
	private ArrayAdapter<String> albumListAdapter;
	private CSGetAlbumsTask csGetAlbumsTask;
	private ErrorMessagealertDialogListener errorMessagealertDialogListener;
	/**
	 * Set on back so that a task that fails afterwards shows no dialog.
	 */
	private boolean isBackPressed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.sn_photoalbum_list);
		setTitle(getSiteName());
		setProgressBarIndeterminateVisibility(true);
		ListView albumList = (ListView) findViewById(R.id.photositeslist);
		// The adapter wraps albumLabels itself, so adding to that vector and then calling
		// notifyDataSetChanged updates the list.
		albumListAdapter = new ArrayAdapter<String>(this, R.layout.sn_list_adapterview, R.id.photosites_txt, albumLabels);
		albumList.setAdapter(albumListAdapter);
		albumList.setOnItemClickListener(this);
		errorMessagealertDialogListener = new ErrorMessagealertDialogListener();

		SharedPreferences picasaPreferences = getSharedPreferences(CSPhotoShareConstants.PICASA_LOGIN_DETAILS, MODE_PRIVATE);
		String token = picasaPreferences.getString("AuthorizationToken", "");
		// Both the flag and a non-empty token are needed. After a refused token, setLogin("",
		// false) clears both, so the next start takes the sign-in branch.
		if (picasaPreferences.getBoolean("IsUserRegistered", false) && token.length() > 0) {
			csGetAlbumsTask = new CSGetAlbumsTask();
			// With no code and a token given, doInBackground skips the token exchange.
			csGetAlbumsTask.execute(null, token);
		} else {
			// Request code 1 is how onActivityResult tells sign-in results apart from album screen
			// results.
			startActivityForResult(getSignInIntent(), 1);
		}
	}

	protected String getSiteName() {
		return "Picasa";
	}

	protected Intent getSignInIntent() {
		Intent intent = new Intent(this, CSPhotoShareAuthenticationScreen.class);
		intent.setAction(CSPhotoShareConstants.PICASA_WEB_REQUEST);
		intent.putExtra("PICASA_WEB_URL", CSPhotoShareConstants.AUTHORIZATION_REQUEST_URL);
		return intent;
	}

	protected String getAlbumsUrl(String token) {
		return CSPhotoShareConstants.PICASA_WEB_ALBUMS_REQUEST_URL + token + CSPhotoShareConstants.PICASA_WEB_ALBUMS_PARTIAL_REQUEST_URL;
	}

	protected Class<?> getAlbumScreen() {
		return CSPicasaAlbumPhotosList.class;
	}

	/**
	 * Adds a row per album of the Atom feed (title, id, gphoto:numphotos). Returns the URL of the
	 * next page, or null.
	 */
	protected String parseAlbums(String response, String token, Vector<String> labels, Vector<Bundle> entries)
			throws JSONException, XmlPullParserException, IOException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(new StringReader(response));
		Bundle album = null;
		// Reset for each entry, so an entry without numphotos shows "(0)".
		String count = "0";
		for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
			if (eventType == XmlPullParser.START_TAG) {
				String tag = xpp.getName();
				// The parser is namespace-aware, so getName gives local names and "numphotos"
				// matches gphoto:numphotos. The feed's own title and id come before any entry and
				// are ignored because album is still null then.
				if (tag.equals("entry")) {
					album = new Bundle();
					album.putString("AuthorizationCode", token);
					count = "0";
				} else if (album != null && tag.equals("title")) {
					album.putString("AlbumName", xpp.nextText());
				} else if (album != null && tag.equals("id")) {
					// The album id is the last part of the entry's id
					String id = xpp.nextText();
					// For an id ".../albumid/123" this keeps "123". An id with no slash gives
					// lastIndexOf -1 + 1 = 0, so the whole string is kept.
					album.putString("AlbumID", id.substring(id.lastIndexOf('/') + 1));
				} else if (album != null && tag.equals("numphotos")) {
					count = xpp.nextText();
				}
			} else if (eventType == XmlPullParser.END_TAG && xpp.getName().equals("entry") && album != null) {
				labels.add(album.getString("AlbumName") + " (" + count + ")");
				entries.add(album);
				album = null;
			}
		}
		// The Atom feed is read as a single page.
		return null;
	}

	@Override
	public void onBackPressed() {
		isBackPressed = true;
		// Cancelling stops the page loop at its next isCancelled check.
		if (csGetAlbumsTask != null && csGetAlbumsTask.getStatus() != AsyncTask.Status.FINISHED)
			csGetAlbumsTask.cancel(true);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		CSLogger.log("album list onActivityResult resultCode " + resultCode + " requestCode " + requestCode);
		// A successful sign-in hands its code to the task for exchange.
		if (resultCode == RESULT_OK && requestCode == 1) {
			csGetAlbumsTask = new CSGetAlbumsTask();
			csGetAlbumsTask.execute(data.getStringExtra("oauth_Verifier"), null);
		} else if (resultCode == RESULT_OK) {
			setResult(resultCode, data);
			finish();
		} else if (resultCode == CSPhotoShareConstants.WEB_VIEW_CANCELLED || requestCode == 1) {
			// Sign-in left, or logged out in the album
			finish();
		} else if (resultCode == RESULT_CANCELED) {
			setResult(resultCode, data);
			finishActivity(100);
		}
	}

	/**
	 * Stores the Google login the photo screens read, or clears it.
	 */
	private void setLogin(String token, boolean isUserRegistered) {
		SharedPreferences.Editor editor = getSharedPreferences(CSPhotoShareConstants.PICASA_LOGIN_DETAILS, MODE_PRIVATE).edit();
		// The album URL is stored only for a signed-in user; clearing the login stores "".
		editor.putString("AlbumRequestUrl", isUserRegistered ? getAlbumsUrl(token) : "");
		editor.putBoolean("IsUserRegistered", isUserRegistered);
		editor.putString("AuthorizationToken", token);
		// commit writes before returning, so a later onCreate reads the new values.
		editor.commit();
	}

	/**
	 * GETs url, or POSTs form to it when form is not null. Returns the body, or null when the
	 * token or code was refused.
	 */
	private String httpRequest(String url, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestProperty("GData-V", "2");
		if (form != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes(CSPhotoShareConstants.ENC));
			out.close();
		}
		int status = connection.getResponseCode();
		// A 4xx answer returns null, which callers treat as a refused code or token. A 5xx answer
		// goes on to getInputStream, which throws IOException, and the task reports that as no
		// connection.
		if (status >= 400 && status < 500) {
			connection.disconnect();
			return null;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), CSPhotoShareConstants.ENC));
			try {
				StringBuilder body = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					// readLine drops line breaks, so the body is the lines joined together.
					body.append(line);
				}
				return body.toString();
			} finally {
				reader.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * params: the code to trade for a token (or null), the stored token (or null). Returns "" or
	 * the error message.
	 */
	private class CSGetAlbumsTask extends AsyncTask<String, Void, String> {
		private Vector<String> labels = new Vector<String>();
		private Vector<Bundle> entries = new Vector<Bundle>();

		@Override
		protected void onPreExecute() {
			setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected String doInBackground(String... params) {
			// A null token means params[0] holds the sign-in code to exchange first.
			String token = params[1];
			try {
				if (token == null) {
					String response = httpRequest(CSPhotoShareConstants.AUTHORIZATION_ACCESS_TOKEN_URL, "code="
							+ URLEncoder.encode(params[0], CSPhotoShareConstants.ENC) + "&client_id="
							+ CSPhotoShareConstants.picasa_google_clientID + "&client_secret="
							+ CSPhotoShareConstants.picasa_google_clientSecret
							+ "&redirect_uri=http://localhost&grant_type=authorization_code");
					if (response == null) {
						return getText(R.string.CS_STRING_PHOTOSHARE_AUTHENTICATION_ERROR_MESSAGE).toString();
					}
					// A reply without access_token throws JSONException, which is reported as a
					// service error.
					token = new JSONObject(response).getString("access_token");
					setLogin(token, true);
				}
				String url = getAlbumsUrl(token);
				// Each page's parseAlbums result is the next URL. Cancellation is checked only
				// between pages.
				while (url != null && !isCancelled()) {
					String response = httpRequest(url, null);
					if (response == null) {
						// The stored token has expired or was withdrawn: sign in again next time
						setLogin("", false);
						return getText(R.string.CS_STRING_TIMESTAMP_OR_INVALID_TOKEN_ERROR_MESSAGE).toString();
					}
					url = parseAlbums(response, token, labels, entries);
				}
				// An empty result after all pages is reported as an error, so its dialog closes
				// the screen.
				if (labels.isEmpty()) {
					return getText(R.string.CS_STRING_PHOTOSHARE_NO_PHOTOS_MESSAGE).toString();
				}
			} catch (IOException e) {
				return getText(R.string.CS_STRING_PRINTJINNI_NO_INTERNET_CONNCETION_MESSAGE).toString();
			} catch (JSONException e) {
				return getText(R.string.CS_STRING_PRINTJINNI_SERVICE_ERROR_MESSAGE).toString();
			} catch (XmlPullParserException e) {
				return getText(R.string.CS_STRING_PRINTJINNI_SERVICE_ERROR_MESSAGE).toString();
			}
			// "" is the success signal that onPostExecute checks.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			setProgressBarIndeterminateVisibility(false);
			// The task fills its own vectors and merges them here on the UI thread, where the
			// adapter reads albumLabels.
			if (result.equals("")) {
				albumLabels.addAll(labels);
				albums.addAll(entries);
				albumListAdapter.notifyDataSetChanged();
			} else if (!isBackPressed) {
				displayAlertDialog(result);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The SD card is checked before the network, so both faults give the card message.
		if (!CSUIUtils.isSDCardAvailable()) {
			displayAlertDialog((String) getText(R.string.CS_STRING_PRINTJINNI_SDCARD_NOT_AVAILABLE));
		} else if (new CSWiFiUtils().isNetworkConnectionAvaliable(getApplicationContext())) {
			Intent intent = new Intent(this, getAlbumScreen());
			intent.putExtras(albums.get(position));
			// Request code 100 ties this screen's results to onActivityResult and to
			// finishActivity(100).
			startActivityForResult(intent, 100);
		} else {
			displayAlertDialog((String) getText(R.string.CS_STRING_PRINTJINNI_NO_INTERNET_CONNCETION_MESSAGE));
		}
	}

	private void displayAlertDialog(final String msg) {
		// The listener finishes this activity on OK or on cancel, so every error shown here closes
		// the list.
		new CSAlertDialog(this).setTitle(getText(R.string.CS_STRING_PRINTJINNI_TITLE)).setMessage(msg)
				.setPositiveButton((String) getText(R.string.CS_STRING_DIALOG_OK_BUTTON_TEXT), errorMessagealertDialogListener)
				.setOnCancelListener(errorMessagealertDialogListener).create().show();
	}

	/**
	 * Either OK or cancel closes this screen.
	 */
	private class ErrorMessagealertDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
		public void onClick(final DialogInterface dialog, final int which) {
			dialog.dismiss();
			finish();
		}

		public void onCancel(final DialogInterface dialog) {
			dialog.dismiss();
			finish();
		}
	}
}
