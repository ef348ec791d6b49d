/*
 * Shows a list of photo sites and opens the chosen site's album list when a network connection is
 * available. The list holds a single "Flickr" entry, and an inner adapter draws each name into a
 * row view. Tapping an entry launches CSFlickrAlbumlist for a result with request code 100; with
 * no connection, an alert dialog is shown instead. A shared ErrorHandlingListener closes that
 * dialog. onActivityResult passes the child's result code and intent back to this activity's own
 * caller.
 */
package com.alvevio.photoshare.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvevio.photoshare.utils.CSLogger;
import com.pi.app.CSAlertDialog;
import com.pi.app.common.CSWiFiUtils;
import com.pi.app.print.R;

import java.util.ArrayList;

public class CSAlveVioPhotoShareActivity extends Activity implements
		AdapterView.OnItemClickListener {
	private ListView lv_photosites;
	private ArrayList<String> photosites_array;
	private ErrorHandlingListener errorHandlingListener;
	private CSPhotoSitesTypeAdapter csPhotoSitesTypeAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sn_photoalbum_list);
		setTitle(R.string.CS_STRING_SOCIAL_MEDIA_TITLE);
		// The order of entries in this list must match the position cases in onItemClick, where
		// index 0 opens Flickr.
		photosites_array = new ArrayList<String>();
		photosites_array.add("Flickr");
		errorHandlingListener = new ErrorHandlingListener();
		lv_photosites = (ListView) findViewById(R.id.photositeslist);

		// The adapter keeps this same list object, not a copy of it.
		csPhotoSitesTypeAdapter = new CSPhotoSitesTypeAdapter(this,
				photosites_array);
		lv_photosites.setAdapter(csPhotoSitesTypeAdapter);
		lv_photosites.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Connectivity is checked on every tap, so a lost connection shows the dialog even though
		// the list is still visible.
		CSWiFiUtils cswifi = new CSWiFiUtils();
		if (cswifi.isNetworkConnectionAvaliable(CSAlveVioPhotoShareActivity.this)) {
			// position is the row's index in photosites_array. Only 0 is handled, so any other row
			// does nothing, even with a connection.
			switch (position) {
			case 0: {
				Intent flickrIntent = new Intent(CSAlveVioPhotoShareActivity.this,
						CSFlickrAlbumlist.class);
				// Request code 100 is the value that onActivityResult passes to finishActivity.
				startActivityForResult(flickrIntent, 100);
				break;
			}
			default:
				break;
			}
		} else
			displayAlertDialog(getText(
					R.string.CS_STRING_PRINTJINNI_NO_INTERNET_CONNCETION_MESSAGE)
					.toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		CSLogger.log(" onActivityResult of photoshare activity " + resultCode);
		// Result code 0 is Activity.RESULT_CANCELED. The result is forwarded, and
		// finishActivity(100) closes the child started with code 100 while this screen stays open.
		// Any code other than 0 or RESULT_OK (-1), such as 1000, is ignored and no result is set.
		if (resultCode == 0) {
			CSAlveVioPhotoShareActivity.this.setResult(resultCode, intent);
			CSAlveVioPhotoShareActivity.this.finishActivity(100);
		} else if (resultCode == Activity.RESULT_OK) {
			CSAlveVioPhotoShareActivity.this.setResult(resultCode, intent);
			CSAlveVioPhotoShareActivity.this.finish();
		}
	}

	private class CSPhotoSitesTypeAdapter extends BaseAdapter {
		ArrayList<String> photositesArray;
		public CSPhotoSitesTypeAdapter(Context context,
				ArrayList<String> sitesArray) {
			photositesArray = sitesArray;
			CSLogger.log("in photo adapter");
		}

		public int getCount() {
			return photositesArray.size();
		}

		public Object getItem(int position) {
			return photositesArray.get(position).toString();
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled convertView is reused, and a row is inflated only when none is supplied. The
		 * text is reset every time because a reused row still shows its old site name.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.sn_list_adapterview, null);
			}

			TextView photosites_type = (TextView) view
					.findViewById(R.id.photosites_txt);
			photosites_type.setText(photositesArray.get(position).toString());

			return view;
		}
	}

	/**
	 * The OK button and a cancel both go to the single errorHandlingListener created in onCreate,
	 * so onCreate must run before this method is called.
	 */
	private void displayAlertDialog(String message) {
		CSLogger.log("displayAlertDialog()");

		AlertDialog alertDialog = new CSAlertDialog(
				CSAlveVioPhotoShareActivity.this)
				.setTitle(getText(R.string.CS_STRING_PRINTJINNI_TITLE))
				.setMessage(message)
				.setPositiveButton(
						(String) getText(R.string.CS_STRING_DIALOG_OK_BUTTON_TEXT),
						errorHandlingListener)
				.setOnCancelListener(errorHandlingListener).show();
		CSLogger.log("alertDialog" + alertDialog);
	}

	/**
	 * onClick dismisses the dialog. onCancel does nothing more, because the dialog is already
	 * being cancelled.
	 */
	private class ErrorHandlingListener implements DialogInterface.OnClickListener,
			DialogInterface.OnCancelListener {

		/**
		 * For when pressed.
		 */
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}

		/**
		 * For when cancelled.
		 */
		public void onCancel(DialogInterface dialog) {
			// Do nothing
		}

	}

}
