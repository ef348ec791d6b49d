/*
 * Shows a Flickr user's photosets in a list and opens the chosen one in a grid screen. onCreate
 * checks the stored login. If logged in, it runs CSGetPhotoSetTask; otherwise
 * CSGetRequestTokenTask gets a request token and opens the authentication screen with request code
 * 1. When that screen returns OK, onActivityResult puts the verifier in a static field, and
 * CSGetAccessTokenTask saves the tokens and then starts CSGetPhotoSetTask. Each task returns a
 * message through the shared generalErrorMessage, where "" means success. Back press sets
 * isBackPressed and cancels running tasks, so late results neither open screens nor show dialogs.
 */
package com.alvevio.photoshare.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvevio.photoshare.connections.CSFlickrOauthRequests;
import com.alvevio.photoshare.connections.CSFlickrPhotoRequests;
import com.alvevio.photoshare.connections.CSJSONParser;
import com.alvevio.photoshare.info.CSFlickrAlbumInfo;
import com.alvevio.photoshare.sharedpreferences.CSFlickrPreferences;
import com.alvevio.photoshare.utils.CSLogger;
import com.pi.app.CSAlertDialog;
import com.pi.app.common.CSUIUtils;
import com.pi.app.common.CSWiFiUtils;
import com.pi.app.print.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CSFlickrAlbumlist extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Scratch holder written by the background loop; each pass assigns a new instance, so every
	 * entry added to loadedSets is a distinct object.
	 */
	private CSFlickrAlbumInfo csAlbumInfo;
	/**
	 * The adapter wraps this same vector. The background task's results are added to it in
	 * onPostExecute, followed by notifyDataSetChanged.
	 */
	private Vector<CSFlickrAlbumInfo> csFlickrListVector = new Vector<CSFlickrAlbumInfo>();
	private ListView psAlbumlist;
	private CSFlickrAlbumListAdapter csAlbumListAdapter;
	private CSFlickrPreferences csFlickrPreferences;
	private CSGetPhotoSetTask csGetPhotoSetTask;
	private CSGetAccessTokenTask csGetAccessTokenTask;
	private CSGetRequestTokenTask csGetRequestTokenTask;
	private ErrorMessagealertDialogListener errorMessagealertDialogListener;
	private NetWorkHandlingListener networkHandlingListener;
	/**
	 * Written by the background helpers and returned by the tasks; "" means success, and any other
	 * value is the text shown in the error dialog.
	 */
	private String generalErrorMessage = "";
	/**
	 * Created in getOauthLogin and reused by getAccesstoken, so the request-token step must run
	 * first in this activity instance before the access token can be exchanged.
	 */
	private CSFlickrOauthRequests csFlickrOauthRequests;

	/**
	 * Set in onBackPressed and read by tasks that may finish after the activity is closing, so
	 * they skip launching the authentication screen and showing dialogs.
	 */
	private boolean isBackPressed = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the window feature cannot be
		// requested.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.sn_photoalbum_list);
		setTitle("Flickr");
		setProgressBarIndeterminateVisibility(true);
		psAlbumlist = (ListView) findViewById(R.id.photositeslist);
		csAlbumListAdapter = new CSFlickrAlbumListAdapter(csFlickrListVector);
		psAlbumlist.setAdapter(csAlbumListAdapter);
		csGetPhotoSetTask = null;
		csGetAccessTokenTask = null;
		csGetRequestTokenTask = null;
		psAlbumlist.setOnItemClickListener(this);
		csFlickrPreferences = new CSFlickrPreferences();
		errorMessagealertDialogListener = new ErrorMessagealertDialogListener();
		networkHandlingListener = new NetWorkHandlingListener();
		// The stored login flag picks the path: loading photosets directly, or first running the
		// OAuth request-token step.
		boolean iSLogin = csFlickrPreferences.isFlickrLogin(this);
		CSLogger.log(" CSFlickrAlbumlistActivity onCreate isFlickrlogin " + iSLogin);
		isBackPressed = false;
		if (iSLogin) {
			CSLogger.log(" LOGIN  ");
			csGetPhotoSetTask = new CSGetPhotoSetTask();
			csGetPhotoSetTask.execute("");
		} else {
			CSLogger.log(" New Login ");
			csGetRequestTokenTask = new CSGetRequestTokenTask();
			csGetRequestTokenTask.execute("");
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on each preparation, so it always holds exactly one logout item,
		// whose id 0 matches case 0 in onOptionsItemSelected.
		menu.clear();
		menu.add(1, 0, 0, getText(R.string.CS_STRING_PHOTOSHARE_LOGOUT_OPTION)).setIcon(R.drawable.ic_menu_logout);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			// Clearing the stored tokens and setting the flag to false makes the next onCreate
			// take the request-token path.
			csFlickrPreferences.setFlickrLogin(CSFlickrAlbumlist.this, "", "", false);
			setResult(RESULT_CANCELED);

			finish();
			break;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		isBackPressed = true;
		// cancel(true) may interrupt the worker. A cancelled AsyncTask gets onCancelled instead of
		// onPostExecute, so its list update and dialogs are skipped.
		if (csGetPhotoSetTask != null && csGetPhotoSetTask.getStatus() != AsyncTask.Status.FINISHED)
			csGetPhotoSetTask.cancel(true);
		if (csGetAccessTokenTask != null && csGetAccessTokenTask.getStatus() != AsyncTask.Status.FINISHED)
			csGetAccessTokenTask.cancel(true);
		if (csGetRequestTokenTask != null && csGetRequestTokenTask.getStatus() != AsyncTask.Status.FINISHED)
			csGetRequestTokenTask.cancel(true);
		CSLogger.log("onBackPressed picasa ......................: ");
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent imageReturnIntent) {
		CSLogger.log("onActivityResult  in cancel resultCode " + resultCode + " requestCode " + requestCode);
		// A cancel from either child screen is passed up, and finishActivity(100) closes the album
		// grid if it is still open; this list stays open.
		if (resultCode == RESULT_CANCELED) {
			CSLogger.log("onActivityResult  in cancel ");
			setResult(resultCode, imageReturnIntent);
			finishActivity(100);
		} else {
			// Request code 1 is the authentication screen started in getOauthLogin, and its extras
			// must carry "oauth_verifier" for the access-token exchange.
			if (resultCode == RESULT_OK && requestCode == 1) {
				CSFlickrOauthRequests.oauth_verifier = imageReturnIntent.getExtras().getString("oauth_verifier");
				csGetAccessTokenTask = new CSGetAccessTokenTask();
				csGetAccessTokenTask.execute("");

			} else if (resultCode == RESULT_OK) {
				setResult(resultCode, imageReturnIntent);
				finish();
			} else if (resultCode == 1000) {
				// Finishes without calling setResult, so the caller gets whatever result was set
				// before, RESULT_CANCELED by default.
				finish();
			}
		}
	}

	/**
	 * Returns the JSON text at "photosets/photoset", or null when the stored login flag is off or
	 * no photoset response came back; CSGetPhotoSetTask turns null into the service error.
	 */
	private String getAlbumList() throws InvalidKeyException, NoSuchAlgorithmException, JSONException, ClientProtocolException,
			IOException {

		String setList = null;

		boolean isPhotoset = csFlickrPreferences.isFlickrLogin(this);
		if (isPhotoset) {
			CSFlickrPhotoRequests csFlickrPhotoRequests = new CSFlickrPhotoRequests(this);
			JSONObject jsonphotoset = csFlickrPhotoRequests.getPhotoSet();
			if (jsonphotoset != null) {
				setList = CSJSONParser.getJSONString(jsonphotoset, "photosets/photoset");
			}
		}
		return setList;
	}

	/**
	 * Runs on the request-token task's worker thread. It returns "" after starting the
	 * authentication screen, or an error message that the task shows in a dialog that closes this
	 * activity.
	 */
	private String getOauthLogin() {
		CSLogger.log(" getOauthLogin ");
		generalErrorMessage = "";
		csFlickrOauthRequests = new CSFlickrOauthRequests();
		try {
			String token = csFlickrOauthRequests.getRequestToken();
			// A token of length 0 or 1 counts as failure and returns the invalid-token message
			// without opening the authentication screen.
			if (token.length() > 1) {
				String url = csFlickrOauthRequests.getAuthorization(token);
				if (!isBackPressed) {
				Intent intent = new Intent(this, CSPhotoShareAuthenticationScreen.class);
				intent.setAction("FLICKR_WEB");
				intent.putExtra("URL", url);
				startActivityForResult(intent, 1);
				}
			} else {
				generalErrorMessage = getText(R.string.CS_STRING_TIMESTAMP_OR_INVALID_TOKEN_ERROR_MESSAGE).toString();
				return generalErrorMessage;
			}
		} catch (InvalidKeyException e) {
			generalErrorMessage = getText(R.string.CS_STRING_TIMESTAMP_OR_INVALID_TOKEN_ERROR_MESSAGE).toString();
		} catch (UnsupportedEncodingException e) {
			generalErrorMessage = getText(R.string.CS_STRING_TIMESTAMP_OR_INVALID_TOKEN_ERROR_MESSAGE).toString();
		} catch (NoSuchAlgorithmException e) {
			generalErrorMessage = getText(R.string.CS_STRING_TIMESTAMP_OR_INVALID_TOKEN_ERROR_MESSAGE).toString();
		} catch (ClientProtocolException e) {
			generalErrorMessage = getText(R.string.CS_STRING_TIMESTAMP_OR_INVALID_TOKEN_ERROR_MESSAGE).toString();
		} catch (IOException e) {
			generalErrorMessage = getText(R.string.CS_STRING_PRINTJINNI_NO_INTERNET_CONNCETION_MESSAGE).toString();
			e.getStackTrace();
			return generalErrorMessage;
		}
		return generalErrorMessage;
	}

	/**
	 * Runs on the access-token task's thread. An empty verifier skips the exchange and returns "",
	 * so the photoset task still starts; getAlbumList then returns null and the service error is
	 * shown.
	 */
	private String getAccesstoken() {
		generalErrorMessage = "";
		if (CSFlickrOauthRequests.oauth_verifier.length() > 0) {
			CSLogger.log(" getAccesstoken ");
			try {
				Vector oauthvec = csFlickrOauthRequests.getAccessToken();
				// The exchange must yield exactly two elements, which are stored in order as the
				// two login values with the flag set to true; any other size is reported as an
				// invalid token.
				if (oauthvec.size() == 2) {
					csFlickrPreferences.setFlickrLogin(this, oauthvec.elementAt(0).toString(), oauthvec.elementAt(1).toString(),
							true);
				} else {
					generalErrorMessage = getText(R.string.CS_STRING_TIMESTAMP_OR_INVALID_TOKEN_ERROR_MESSAGE).toString();
					return generalErrorMessage;
				}
			} catch (InvalidKeyException e) {
				generalErrorMessage = getText(R.string.CS_STRING_PHOTOSHARE_AUTHENTICATION_ERROR_MESSAGE).toString();
			} catch (UnsupportedEncodingException e) {
				generalErrorMessage = getText(R.string.CS_STRING_PHOTOSHARE_AUTHENTICATION_ERROR_MESSAGE).toString();
			} catch (NoSuchAlgorithmException e) {
				generalErrorMessage = getText(R.string.CS_STRING_PHOTOSHARE_AUTHENTICATION_ERROR_MESSAGE).toString();
			} catch (ClientProtocolException e) {
				generalErrorMessage = getText(R.string.CS_STRING_PHOTOSHARE_AUTHENTICATION_ERROR_MESSAGE).toString();
			} catch (IOException e) {
				generalErrorMessage = getText(R.string.CS_STRING_PHOTOSHARE_AUTHENTICATION_ERROR_MESSAGE).toString();
				return generalErrorMessage;
			}
		}

		return generalErrorMessage;
	}

	private class CSGetPhotoSetTask extends AsyncTask<String, String, String> {
		/**
		 * Collected off the UI thread and merged into the adapter's vector only in onPostExecute,
		 * so the ListView never reads the vector while it is being filled.
		 */
		private Vector<CSFlickrAlbumInfo> loadedSets = new Vector<CSFlickrAlbumInfo>();

		@Override
		protected String doInBackground(String... params) {

			try {
				generalErrorMessage = "";
				String setList = getAlbumList();
				if (setList == null) {
					generalErrorMessage = getText(R.string.CS_STRING_PRINTJINNI_SERVICE_ERROR_MESSAGE).toString();
					return generalErrorMessage;
				}
				try {
					JSONArray jsonphotosetArray = new JSONArray(setList);
					if (jsonphotosetArray != null) {
						// adding default your photo stream
						{
							// The photostream entry always comes first, with an empty id; the
							// adapter shows position 0 without a count, and onItemClick passes
							// that empty id to the grid.
							csAlbumInfo = new CSFlickrAlbumInfo();
							csAlbumInfo.setPhotosetName("Your Photostream");
							csAlbumInfo.setPhotosetId("");
							loadedSets.add(csAlbumInfo);
						}
						// Stops early when cancelled from onBackPressed. Sets added so far are
						// kept.
						for (int i = 0; i < jsonphotosetArray.length() && !isCancelled(); i++) {
							csAlbumInfo = new CSFlickrAlbumInfo();
							JSONObject set_obj = jsonphotosetArray.getJSONObject(i);
							// Objects without both title and id are still added, holding only the
							// defaults of a new CSFlickrAlbumInfo.
							if (set_obj != null && set_obj.has("title") && set_obj.has("id")) {
								String photoset_title = set_obj.getString("title");
								String photosetset_id = set_obj.getString("id");
								csAlbumInfo.setPhotosetName(photoset_title);
								csAlbumInfo.setPhotosetId(photosetset_id);
								// When title is a nested object, its string form contains
								// "_content". For example, title {"_content":"Trip"} gives the
								// name "Trip", and the size comes from "photos"; this branch is
								// the only place the size is set.
								if (photoset_title.contains("_content")) {
									photoset_title = set_obj.getJSONObject("title").getString("_content");
									csAlbumInfo.setPhotosetName(photoset_title);
									csAlbumInfo.setPhotosetSize(set_obj.getString("photos"));
								}
							}
							loadedSets.add(csAlbumInfo);
						}
					}

				} catch (JSONException e) {
					// A parse failure leaves generalErrorMessage empty, so onPostExecute treats
					// the run as a success and shows whatever entries were loaded before the
					// failure.
					e.printStackTrace();
				}
			} catch (InvalidKeyException e) {
			} catch (NoSuchAlgorithmException e) {
			} catch (ClientProtocolException e) {
			} catch (JSONException e) {
			} catch (IOException e) {
				generalErrorMessage = getText(R.string.CS_STRING_PRINTJINNI_NO_INTERNET_CONNCETION_MESSAGE).toString();
				return generalErrorMessage;
			}
			return generalErrorMessage;
		}

		@Override
		protected void onPreExecute() {
			setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected void onPostExecute(String result) {
			// On failure the network listener only dismisses the dialog, so the activity stays
			// open with its list as it was.
			if (result.equals("")) {
				csFlickrListVector.addAll(loadedSets);
				csAlbumListAdapter.notifyDataSetChanged();
				setProgressBarIndeterminateVisibility(false);
			} else {
				if (!isBackPressed) {
					setProgressBarIndeterminateVisibility(false);
					displayAlertDialog(result, networkHandlingListener, networkHandlingListener);
				}
			}
		}
	}

	private class CSGetAccessTokenTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			return getAccesstoken();
		}

		@Override
		protected void onPreExecute() {
			setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("")) {
				setProgressBarIndeterminateVisibility(false);
				// A successful exchange moves straight to loading photosets. Failures show a
				// dialog whose listener closes the activity.
				csGetPhotoSetTask = new CSGetPhotoSetTask();
				csGetPhotoSetTask.execute("");
			} else {
				if (!isBackPressed) {
					displayAlertDialog(result, errorMessagealertDialogListener, errorMessagealertDialogListener);
				}
			}
		}
	}

	private class CSGetRequestTokenTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return getOauthLogin();
		}

		@Override
		protected void onPreExecute() {
			setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected void onPostExecute(String result) {
			setProgressBarIndeterminateVisibility(false);
			// On success there is nothing to do here, because getOauthLogin has already started
			// the authentication screen.
			if (result != null && !result.equals("") && !isBackPressed) {
				displayAlertDialog(result, errorMessagealertDialogListener, errorMessagealertDialogListener);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The SD card is checked before the network, and each failure gets its own dialog: a
		// missing card closes the activity, while a missing connection only dismisses the dialog.
		boolean isSDCardRequired = CSUIUtils.isSDCardAvailable();
		if (!isSDCardRequired) {
			displayAlertDialog((String) getText(R.string.CS_STRING_PRINTJINNI_SDCARD_NOT_AVAILABLE),
					errorMessagealertDialogListener, errorMessagealertDialogListener);
		} else {
			CSWiFiUtils cswifi = new CSWiFiUtils();
			if (cswifi.isNetworkConnectionAvaliable(getApplicationContext()) == true) {
				{
					Intent intent = new Intent(this, CSFlickrAlbumGridView.class);
					// The position indexes csFlickrListVector directly, because getItem returns
					// only the position and not the album.
					intent.putExtra("photoset_id", csFlickrListVector.get(position).getPhotosetId());
					intent.putExtra("photoset_title", csFlickrListVector.get(position).getPhotosetName().trim());
					try {
						// Request code 100 is the one onActivityResult passes to finishActivity
						// when a cancel comes back.
						startActivityForResult(intent, 100);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			} else {
				displayAlertDialog((String) getApplicationContext().getText(
						R.string.CS_STRING_PRINTJINNI_NO_INTERNET_CONNCETION_MESSAGE), networkHandlingListener,
						networkHandlingListener);
			}
		}
	}

	private class CSFlickrAlbumListAdapter extends BaseAdapter {
		Vector<CSFlickrAlbumInfo> csAlbumInfovector;

		public CSFlickrAlbumListAdapter(Vector<CSFlickrAlbumInfo> vector) {
			csAlbumInfovector = vector;
		}

		@Override
		public int getCount() {
			return csAlbumInfovector.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the album, so callers look up csFlickrListVector
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// A new row is inflated only when there is no recycled view to reuse.
				LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.sn_list_adapterview, null);
			}
			if (position == 0) {
				TextView txt_albumname = (TextView) view.findViewById(R.id.photosites_txt);
				txt_albumname.setText(csAlbumInfovector.get(position).getPhotosetName());
			} else {
				// Rows after the first show the name with the count in brackets, for example "Trip
				// (12)".
				String albumCount = "(" + csAlbumInfovector.get(position).getPhotosetSize() + ")";
				TextView txt_albumname = (TextView) view.findViewById(R.id.photosites_txt);
				txt_albumname.setText(csAlbumInfovector.get(position).getPhotosetName() + " " + albumCount);
			}
			return view;
		}
	}

	/**
	 * The same listener handles both the OK button and a dialog cancelled with back, so both end
	 * the same way.
	 */
	private void displayAlertDialog(final String msg, DialogInterface.OnClickListener listener,
			DialogInterface.OnCancelListener cancelListener) {
		new CSAlertDialog(this).setTitle(getText(R.string.CS_STRING_PRINTJINNI_TITLE)).setMessage(msg)
				.setPositiveButton((String) getText(R.string.CS_STRING_DIALOG_OK_BUTTON_TEXT), listener).setOnCancelListener(cancelListener)
				.create().show();
	}

	/**
	 * Used for authentication and SD card errors, where either dismissing or cancelling the dialog
	 * closes this screen.
	 */
	private class ErrorMessagealertDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
		public void onClick(final DialogInterface dialog, final int which) {
			dialog.dismiss();
			CSFlickrAlbumlist.this.finish();
		}

		public void onCancel(final DialogInterface dialog) {
			dialog.dismiss();
			CSFlickrAlbumlist.this.finish();
		}
	}

	private class NetWorkHandlingListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
		public void onClick(final DialogInterface dialog, final int which) {
			// Only a click on the positive button dismisses the dialog, and the activity stays
			// open so the user can retry a list item.
			if (which == AlertDialog.BUTTON1) {
				dialog.dismiss();
			}
		}

		public void onCancel(final DialogInterface dialog) {
			dialog.dismiss();
		}
	}
}
