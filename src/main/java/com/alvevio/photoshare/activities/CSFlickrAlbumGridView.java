/*
 * Shows one Flickr photo set, or the whole photostream, as a paged thumbnail grid and hands a
 * tapped full-size photo to the print preview screen. Three AsyncTasks share the activity's
 * fields. One fetches a page of photo JSON into photolist and updates currentPage and totalPages,
 * a second turns that array into grid items while caching each thumbnail, and a third downloads
 * the tapped photo into the static finalImagePath. The page fetch must finish before the thumbnail
 * task runs, because that task reads photolist, and more-photos clicks made during a fetch are
 * queued and replayed one at a time. isBackPressed, set on back or logout, cancels the tasks and
 * silences later alerts.
 */
package com.alvevio.photoshare.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.alvevio.photoshare.connections.CSFlickrPhotoRequests;
import com.alvevio.photoshare.connections.CSJSONParser;
import com.alvevio.photoshare.constants.CSPhotoShareConstants;
import com.alvevio.photoshare.info.CSFlickrAlbumViewInfo;
import com.alvevio.photoshare.sharedpreferences.CSFlickrPreferences;
import com.alvevio.photoshare.utils.CSLogger;
import com.pi.app.CSAlertDialog;
import com.pi.app.common.CSUIUtils;
import com.pi.app.common.CSWiFiUtils;
import com.pi.app.print.CSImagePreviewScreen;
import com.pi.app.print.CSProcessInputAndProgressScreen;
import com.pi.app.print.R;
import com.pi.sdk.cloud.CSJobStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own grid item listener and as the more-photos button listener; expects the extra
 * "photoset_title" and reads "photoset_id" when fetching.
 */
public class CSFlickrAlbumGridView extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private CSFlickrAlbumGridAdapter csFlickrAlbumGridAdapter;
	private GridView gridviewalbum;
	/**
	 * Backing list for the adapter; items are appended only through runOnUiThread, so the adapter
	 * always reads it on the UI thread.
	 */
	private ArrayList<CSFlickrAlbumViewInfo> photosGirdList;
	/**
	 * Current page's photo array, written by downloadPhotosThumnail on the fetch task's thread and
	 * read afterwards by the thumbnail task.
	 */
	private JSONArray photolist;
	/**
	 * Flickr's error message when a response has stat "fail"; cleared before each further page
	 * request.
	 */
	private String failureMessage = "";
	private Bundle bundle;
	private int totalPhotos;
	/**
	 * Starts at 1 and is incremented before each further fetch, then compared against totalPages.
	 */
	private int currentPage = 1;
	private int totalPages;
	/**
	 * Page size sent with each Flickr request.
	 */
	private int perPage = 10;
	private Button morePhotos_btn;
	private String photoAlbumName;
	private ErrorMessagealertDialogListener errorMessagealertDialogListener;
	private CSGetPhotoSetDownloadAsyncTask csGetPhotoSetDownloadTask;
	/**
	 * Pending more-photos clicks; only the count matters, and each removal in the thumbnail task's
	 * onPostExecute starts one more page load.
	 */
	private Vector<CSGetPhotoSetDownloadAsyncTask> taskQueue;
	private PhotoDownloadError photoDownloadError;
	private String generalErrorMessage = "";
	private CSDownloadImageTask csDownloadImageTask;
	/**
	 * Static path of the last downloaded full-size photo; getFileParams reads it when the preview
	 * is launched, and each download resets it to "" first.
	 */
	private static String finalImagePath = "";
	private CSGetPhotoSetPhotosAsyncTask csgetPhotoSetPhotosTask;
	/**
	 * Once true, finishing tasks show no dialogs; set by callbackOption on back or logout.
	 */
	private boolean isBackPressed = false;
	private View more_btn_view;
	private String photoName;
	/**
	 * URL of the photo last requested for full-size download, so callbackOption can remove its
	 * cached file.
	 */
	private String tempphotoURL = "";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CSLogger.log(" onCreate grive preview");
		// Window features must be requested before setContentView, or the call fails.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); // progress
																		// loading
		setContentView(R.layout.sn_flickr_imagegrid);
		// Assumes the launching intent carries extras holding the album title.
		bundle = getIntent().getExtras();
		photoAlbumName = bundle.getString("photoset_title");
		setTitle(bundle.getString("photoset_title"));

		csgetPhotoSetPhotosTask = null;
		csGetPhotoSetDownloadTask = null;
		csDownloadImageTask = null;
		photosGirdList = new ArrayList<CSFlickrAlbumViewInfo>();
		errorMessagealertDialogListener = new ErrorMessagealertDialogListener();
		photoDownloadError = new PhotoDownloadError();

		csFlickrAlbumGridAdapter = new CSFlickrAlbumGridAdapter(photosGirdList);
		gridviewalbum = (GridView) findViewById(R.id.flickrgridview);
		gridviewalbum.setAdapter(csFlickrAlbumGridAdapter);
		csFlickrAlbumGridAdapter.notifyDataSetChanged();
		gridviewalbum.setOnItemClickListener(this);
		morePhotos_btn = (Button) findViewById(R.id.more_photos_btn);
		morePhotos_btn.setOnClickListener(this);
		// Stays disabled until a finished page reports that more pages remain.
		morePhotos_btn.setEnabled(false);
		gridviewalbum.setEnabled(true);
		more_btn_view = findViewById(R.id.More_btn_layout);

		taskQueue = new Vector<CSGetPhotoSetDownloadAsyncTask>();
		csGetPhotoSetDownloadTask = new CSGetPhotoSetDownloadAsyncTask();
		// Starts the first page fetch with currentPage 1; the String argument is not read by the
		// task.
		csGetPhotoSetDownloadTask.execute(new String[] { "" });
		isBackPressed = false;
	}

	// load the next page of photos for the more photos button
	private void callAsynctTask() {
		// Clears the previous Flickr failure so the next fetch's result check starts fresh.
		failureMessage = "";
		if (csGetPhotoSetDownloadTask == null) {
			// Example: with totalPages 3 and currentPage 2, the page becomes 3 and is fetched; a
			// further call makes it 4 and starts nothing.
			currentPage++;
			if (currentPage <= totalPages) {
				csGetPhotoSetDownloadTask = new CSGetPhotoSetDownloadAsyncTask();
				csGetPhotoSetDownloadTask.execute(new String[] { "" });
			}

		} else if (csGetPhotoSetDownloadTask.getStatus() == AsyncTask.Status.FINISHED) {
			currentPage++;
			if (currentPage <= totalPages) {
				csGetPhotoSetDownloadTask.execute(new String[] { "" });
			}

		} else {
			// A fetch is still running, so this request is dropped.
			CSLogger.log("................ not finished ");
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilds the menu each time it is shown, so it holds only the logout item with id 0.
		menu.clear();

		menu.add(Menu.FIRST, 0, 0, getText(R.string.CS_STRING_PHOTOSHARE_LOGOUT_OPTION)) // adding menu option
				.setIcon(R.drawable.ic_menu_logout);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			CSLogger.log(" in logout");
			// Deletes cached images and cancels running tasks, then clears the stored Flickr
			// login.
			clearPhotoCache();
			CSFlickrPreferences csFlickrPreferences = new CSFlickrPreferences();
			csFlickrPreferences.setFlickrLogin(this, "", "", false);

			// Result code 1000 sets logout apart from the RESULT_CANCELED set on back.
			setResult(1000);
			finish();
			break;
		}
		return true;
	}

	private void clearPhotoCache() {
		try {
			// Thumbnails are cached per album under the album name, while full-size images share
			// one folder; any failure is only printed, so logout still goes on.
			CSPhotoCache.deleteCache(new File(CSPhotoShareConstants.flickr_album_thumnail_image_cache_path + photoAlbumName));
			CSPhotoCache.deleteCache(new File(CSPhotoShareConstants.flickr_album_image_cache_path));

		} catch (Exception e) {
			e.printStackTrace();
		}
		callbackOption();
	}

	private void photoDownloadErrorAlert(String msg) {

		// Yes and No both only dismiss, through PhotoDownloadError, which leaves the screen open.
		new CSAlertDialog(this).setTitle(getText(R.string.CS_STRING_PRINTJINNI_TITLE))
				.setMessage(msg)
				.setPositiveButton((String) getText(R.string.CS_STRING_DIALOG_YES_BUTTON_TEXT), photoDownloadError)
				.setNegativeButton((String) getText(R.string.CS_STRING_DIALOG_NO_BUTTON_TEXT), photoDownloadError)
				.setOnCancelListener(photoDownloadError).create().show();
	}

	// cancel async taks
	private void callbackOption() {
		// Set first, so tasks that finish after cancellation raise no dialogs.
		isBackPressed = true;
		// Removes the cached file for the most recently requested full-size photo.
		CSPhotoCache.deleteImageCache(tempphotoURL, CSPhotoShareConstants.flickr_album_image_cache_path);

		// cancel(true) interrupts the worker thread; the thumbnail loop also checks isCancelled
		// between items.
		if (csgetPhotoSetPhotosTask != null && csgetPhotoSetPhotosTask.getStatus() != AsyncTask.Status.FINISHED)
			csgetPhotoSetPhotosTask.cancel(true);
		if (csGetPhotoSetDownloadTask != null && csGetPhotoSetDownloadTask.getStatus() != AsyncTask.Status.FINISHED)
			csGetPhotoSetDownloadTask.cancel(true);
		if (csDownloadImageTask != null && csDownloadImageTask.getStatus() != AsyncTask.Status.FINISHED) {
			csDownloadImageTask.cancel(true);
		}
		CSLogger.log("onBackPressed flickr ......................: ");
	}

	// cancel running tasks and close the screen
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		callbackOption();
		// RESULT_CANCELED tells the caller the user left by back rather than by logout or a
		// finished preview.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

		// Full-size photos are saved to external storage, so without a card a tap only shows an
		// alert.
		boolean isSDCardRequired = CSUIUtils.isSDCardAvailable();
		if (!isSDCardRequired) {
			setProgressBarIndeterminateVisibility(false);
			// shows the message
			displayAlertDialog((String) getText(R.string.CS_STRING_PRINTJINNI_SDCARD_NOT_AVAILABLE));
		} else {
			// Both views are disabled so a second tap can't start another download; the grid is
			// enabled again on download failure or when the preview returns.
			parent.setEnabled(false);
			gridviewalbum.setEnabled(false);
			// pos indexes photosGirdList directly because the adapter's positions follow that
			// list's order.
			String photourl = photosGirdList.get(pos).getPhotoOrigUrl().toString();
			photoName = photosGirdList.get(pos).getPhotoName().toString();
			csDownloadImageTask = new CSDownloadImageTask(photourl, this);
			csDownloadImageTask.execute(new String[] { "" });

		}

	}

	/**
	 * Describes the downloaded photo for the preview screen; the path comes from the static
	 * finalImagePath, so this must run after the download task has set it.
	 */
	private Bundle getFileParams() {
		Bundle fileParams = new Bundle();
		fileParams.putString("filePath", finalImagePath);
		fileParams.putString("fileName", "");
		fileParams.putString("fileSource", "android_SN");
		fileParams.putString("mimeType", "image/jpg");
		return fileParams;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.more_photos_btn) {
			CSWiFiUtils cswifi = new CSWiFiUtils();
			if (cswifi.isNetworkConnectionAvaliable(getApplicationContext())) {

				CSLogger.log(" in on clickkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkk " + csGetPhotoSetDownloadTask+" taskQueue "+taskQueue.size());
				// With no fetch in flight the next page loads now; otherwise the click is queued
				// and replayed when the current thumbnail pass ends.
				if (csGetPhotoSetDownloadTask == null) {
					callAsynctTask();
				} else {
					taskQueue.add(csGetPhotoSetDownloadTask);
				}
			} else {
				// call alert dialog
				displayAlertDialog((String) getApplicationContext().getText(
						R.string.CS_STRING_PRINTJINNI_NO_INTERNET_CONNCETION_MESSAGE));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Preview cancelled: enable the grid again so another photo can be picked;
		// finishActivity(100) closes the activity started with request code 100.
		if (resultCode == RESULT_CANCELED) {
			gridviewalbum.setEnabled(true);
			setResult(resultCode, intent);
			finishActivity(100);

		} else if (resultCode == RESULT_OK) {
			// Preview succeeded: pass its result on and close this screen as well.
			gridviewalbum.setEnabled(true);
			setResult(resultCode, intent);
			finish();
		}

	}

	/**
	 * Fetches one page of photo JSON off the UI thread; returns "" on success, otherwise the
	 * message to show.
	 */
	private class CSGetPhotoSetDownloadAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				generalErrorMessage = "";

				// Uses perPage and currentPage as they stand when the task runs.
				photolist = downloadPhotosThumnail(perPage, currentPage);
				if (photolist == null && !failureMessage.equals("")) {
					generalErrorMessage = (String) getApplicationContext().getText(
							R.string.CS_STRING_PHOTOSHARE_NO_PHOTOS_MESSAGE);
					return generalErrorMessage;
				} else if (photolist.length() == 0) {
					if (generalErrorMessage.equals(""))
						generalErrorMessage = (String) getApplicationContext().getText(
								R.string.CS_STRING_PHOTOSHARE_NO_PHOTOS_MESSAGE);
					return generalErrorMessage;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				generalErrorMessage = (String) getApplicationContext().getText(
						R.string.CS_STRING_PRINTJINNI_SERVICE_ERROR_MESSAGE);
			}
			return generalErrorMessage;
		}

		@Override
		protected void onPreExecute() {
			setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected void onPostExecute(String result) {
			setProgressBarIndeterminateVisibility(false);
			// The thumbnail pass starts only after a successful fetch, since it iterates
			// photolist.
			if (result.equals("")) {

				csgetPhotoSetPhotosTask = new CSGetPhotoSetPhotosAsyncTask();
				csgetPhotoSetPhotosTask.execute(new String[] { "" });

			} else {
				if (!isBackPressed)
					displayAlertDialog(result);
			}

		}

	}

	// Download Image thumnail
	private class CSGetPhotoSetPhotosAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Walks the current page in order; cancellation stops between items, and items already
			// added stay in the grid.
			for (int i = 0; i < photolist.length(); i++) {
				if (isCancelled())
					break;
				CSFlickrAlbumViewInfo csFlickrAlbumViewInfo = new CSFlickrAlbumViewInfo();
				JSONObject img_obj;
				try {
					// A malformed entry throws JSONException and is skipped, and the loop goes on
					// with the next.
					img_obj = photolist.getJSONObject(i);
					String img_url = getThumnailImageURL(img_obj.getString("farm"), img_obj.getString("server"),
							img_obj.getString("id"), img_obj.getString("secret"));
					String orig_url = getOrigImageURL(img_obj.getString("farm"), img_obj.getString("server"),
							img_obj.getString("id"), img_obj.getString("secret"));
					CSLogger.log("orig_url  " + orig_url);
					csFlickrAlbumViewInfo.setPhotoId(img_obj.getString("id"));
					csFlickrAlbumViewInfo.setPhotoName(img_obj.getString("title"));
					csFlickrAlbumViewInfo.setPhotoId(img_obj.getString("id"));
					csFlickrAlbumViewInfo.setPhotoTumbnailUrl(img_url);
					csFlickrAlbumViewInfo.setPhotoOrigUrl(orig_url);

					// The thumbnail is cached before the item is added, so getView can read it
					// from the cache.
					try {
						CSPhotoCache.cacheThumanailPhoto(photoAlbumName, img_url,
								CSPhotoShareConstants.flickr_album_thumnail_image_cache_path);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (FileNotFoundException e1) {
						generalErrorMessage = (String) getApplicationContext().getText(
								R.string.CS_STRING_PHOTOSHARE_DOWNLOAD_IMAGE_ERROR_FILE_NOT_FOUND_MESSAGE);
						return generalErrorMessage;
					} catch (IOException e2) {
						generalErrorMessage = (String) getApplicationContext().getText(
								R.string.CS_STRING_PRINTJINNI_NO_INTERNET_CONNCETION_MESSAGE);
						return generalErrorMessage;
					} catch (Exception e) {
						generalErrorMessage = (String) getApplicationContext().getText(
								R.string.CS_STRING_PRINTJINNI_SDCARD_LOW_MEMORY_MESSAGE);
						return generalErrorMessage;
					}

					// The list changes only on the UI thread, where the adapter reads it.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							photosGirdList.add(csFlickrAlbumViewInfo);
							csFlickrAlbumGridAdapter.notifyDataSetChanged();
						}
					});

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return generalErrorMessage;
		}

		@Override
		protected void onPreExecute() {
			setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("")) {
				// Clearing the reference marks the fetch as done, so the next more-photos click
				// loads a page directly.
				csGetPhotoSetDownloadTask = null;
				setProgressBarIndeterminateVisibility(false);
				csFlickrAlbumGridAdapter.notifyDataSetChanged();
				CSLogger.log("aaaaaaaaaaaaaaaaaaaaaaaaaaaa taskQueue taskQueue : " + taskQueue.size());
				// Example: with totalPages 3, after page 2 the button stays enabled; after page 3
				// the button and its layout are hidden.
				if (totalPages > currentPage) {

					morePhotos_btn.setEnabled(true);

				} else {
					// Pagination disable
					morePhotos_btn.setEnabled(false);
					more_btn_view.setVisibility(View.GONE);
				}
				// Redownload pending taks
				if (taskQueue.size() > 0) {
					taskQueue.remove(0);
					callAsynctTask();
				}

			} else {
				if (!isBackPressed)
					displayAlertDialog(result);
			}
		}

	}

	// generate download image URL
	public String getThumnailImageURL(String farm, String server, String id, String secret) {
		// Joins farm, server, id and secret in Flickr's static-host pattern; getOrigImageURL is
		// the same except for the _b suffix in place of _s.
		String photo_url = "http://farm" + farm + ".static.flickr.com/" + server + "/" + id + "_" + secret + "_s.jpg";
		return photo_url;
	}

	public String getOrigImageURL(String farm, String server, String id, String secret) {
		String photo_url = "http://farm" + farm + ".static.flickr.com/" + server + "/" + id + "_" + secret + "_b.jpg";
		return photo_url;
	}

	// Get paginated photolist
	private JSONArray downloadPhotosThumnail(int perPage, int curPage) throws JSONException {
		CSLogger.log(" perPage = " + perPage + " curPage = " + curPage);
		JSONObject json_obj = null;
		CSFlickrPhotoRequests csFlickrPhotoRequests = new CSFlickrPhotoRequests(this);
		String objkey = "";
		try {
			// The photostream has no photo set id, so it uses the all-photos request, whose JSON
			// sits under "photos" rather than "photoset".
			if (photoAlbumName.equalsIgnoreCase("Your Photostream") && bundle.getString("photoset_id").equals("")) {
				objkey = "photos";
				json_obj = csFlickrPhotoRequests.getAllPhotoSetPhotos(perPage, currentPage);

			} else {
				objkey = "photoset";
				json_obj = csFlickrPhotoRequests.getPhotoSetPhotos(bundle.getString("photoset_id"), perPage, curPage);

			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// A network error returns an empty array at once and leaves totalPages unchanged.
			generalErrorMessage = (String) getApplicationContext().getText(
					R.string.CS_STRING_PRINTJINNI_NO_INTERNET_CONNCETION_MESSAGE);
			return new JSONArray();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		photolist = null;
		if (json_obj != null) {

			String stat = CSJSONParser.getJSONString(json_obj, "stat");
			if (stat != null && !stat.equals("fail")) {

				// The key path joins objkey with "/photo"; a null result is treated as an empty
				// page.
				photolist = CSJSONParser.getJSONArray(json_obj, objkey + "/photo");
				if (photolist == null) {
					photolist = new JSONArray();
				}
				CSLogger.log(" json image list : " + photolist.length());
				totalPhotos = CSJSONParser.getJSONInt(json_obj, objkey + "/total");
			} else {
				photolist = new JSONArray();
				// A "fail" stat keeps an empty page and stores Flickr's message.
				failureMessage = CSJSONParser.getJSONString(json_obj, "message");
				CSLogger.log(" failureMessage : " + failureMessage);
			}

			// find total pages
			if (totalPhotos > 0) {
				double ratio = totalPhotos / 10.0;
				double ratio_floor = Math.floor(ratio);
				totalPages = (int) ratio_floor;
				if (ratio > ratio_floor) {
					totalPages = totalPages + 1;
				}
			}
			CSLogger.log("Photo totalPhotos : " + totalPhotos + "  page totalPages : " + totalPages);
		} else {
			// No response object: the caller gets an empty page with the service error message.
			CSLogger.log(" cancled response from server ");
			if (photolist == null) {
				photolist = new JSONArray();
				generalErrorMessage = (String) getApplicationContext().getText(
						R.string.CS_STRING_PRINTJINNI_SERVICE_ERROR_MESSAGE);
			}
		}

		CSLogger.log("get image list end");
		return photolist;
	}

	// Create grid adapter to render items
	private class CSFlickrAlbumGridAdapter extends BaseAdapter {
		List<CSFlickrAlbumViewInfo> photosDisplayList;

		public CSFlickrAlbumGridAdapter(List<CSFlickrAlbumViewInfo> photoslist) {
			photosDisplayList = photoslist;
		}

		@Override
		public int getCount() {
			return photosGirdList.size();
		}

		@Override
		public CSFlickrAlbumViewInfo getItem(int position) {
			return photosGirdList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Reuses convertView when the grid supplies one and inflates the item layout
			// otherwise.
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.sn_image_grid_item, null);
			}

			if (photosGirdList.size() > 0) {

				ImageView album_photos = (ImageView) view.findViewById(R.id.ImageViewItem);
				try {
					// Reads the thumbnail from the album's cache on each bind; if that fails, a
					// recycled view keeps the image it already showed.
					Bitmap bitmap = CSPhotoCache.GetCachedPhoto(photosGirdList.get(position).getPhotoTumbnailUrl(),
							photoAlbumName, CSPhotoShareConstants.flickr_album_thumnail_image_cache_path);
					album_photos.setImageBitmap(bitmap);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return view;
		}

	}

	/**
	 * Single OK button that finishes the activity; cancelling the dialog only closes it.
	 */
	private void displayAlertDialog(String msg) {
		new CSAlertDialog(this).setTitle(getText(R.string.CS_STRING_PRINTJINNI_TITLE)).setMessage(msg)
				.setPositiveButton((String) getText(R.string.CS_STRING_DIALOG_OK_BUTTON_TEXT), errorMessagealertDialogListener)
				.setOnCancelListener(errorMessagealertDialogListener).create().show();

	}

	private class ErrorMessagealertDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Closes the whole screen, so every error shown through this listener ends the album
			// view.
			finish();
		}

		@Override
		public void onCancel(DialogInterface dialog) {
		}

	}

	private class PhotoDownloadError implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE, and both only
			// dismiss.
			if (which == -1) {

				dialog.dismiss();

			}

			if (which == -2) {
				dialog.dismiss();
			}

		}

		@Override
		public void onCancel(DialogInterface dialog) {
			dialog.dismiss();

		}

	}

	/**
	 * Fetches the tapped photo's full-size file into the image cache, reusing a cached copy, and
	 * then opens the preview screen.
	 */
	private class CSDownloadImageTask extends AsyncTask<String, String, String> {

		String photoUrl;
		Context ncontext;

		public CSDownloadImageTask(String photourl, Context context) {
			photoUrl = photourl;
			ncontext = context;
			// Stored in the outer field so callbackOption can delete this photo's cached file.
			tempphotoURL = photourl;
		}

		@Override
		protected void onPreExecute() {
			setProgressBarIndeterminateVisibility(true);

		}

		@Override
		protected String doInBackground(String... params) {
			try {
				CSLogger.log(" i m in final preview download ");

				boolean isCached = CSPhotoCache.isImageCached(photoUrl,
						CSPhotoShareConstants.flickr_album_image_cache_path);

				CSLogger.log("isCached :" + isCached);
				finalImagePath = "";
				generalErrorMessage = "";

				if (isCached) {
					finalImagePath = CSPhotoCache.getImageCachedpath(photoUrl,
							CSPhotoShareConstants.flickr_album_image_cache_path);
				} else {
					// A task cancelled before this point leaves finalImagePath empty, which
					// onPostExecute treats as a failure.
					if (!isCancelled())
						finalImagePath = CSPhotoCache.downloadImage(photoUrl,
								CSPhotoShareConstants.flickr_album_image_cache_path);
				}
				CSLogger.log("finalImagePath :::::::: " + finalImagePath);
				// The string "No Image" in place of a path is treated as file-not-found.
				if (finalImagePath.equals("No Image")) {
					generalErrorMessage = (String) getApplicationContext()
							.getText(R.string.CS_STRING_PHOTOSHARE_DOWNLOAD_IMAGE_ERROR_FILE_NOT_FOUND_MESSAGE);
					return generalErrorMessage;
				}
			} catch (FileNotFoundException e1) {
				generalErrorMessage = (String) getApplicationContext().getText(
						R.string.CS_STRING_PHOTOSHARE_DOWNLOAD_IMAGE_ERROR_FILE_NOT_FOUND_MESSAGE);
				return generalErrorMessage;
			} catch (IOException e2) {
				generalErrorMessage = (String) getApplicationContext().getText(
						R.string.CS_STRING_PRINTJINNI_NO_INTERNET_CONNCETION_MESSAGE);
				return generalErrorMessage;
			} catch (Exception e) {
				generalErrorMessage = (String) getApplicationContext().getText(
						R.string.CS_STRING_PRINTJINNI_SDCARD_LOW_MEMORY_MESSAGE);
				return generalErrorMessage;
			}
			// On success the path itself is returned, and onPostExecute compares it with
			// finalImagePath to tell it from an error message.
			return finalImagePath;
		}

		@Override
		protected void onPostExecute(String finalOriginalImagePath) {

			CSLogger.log("finalImagePath : onPostExecute " + finalImagePath);
			if (!finalImagePath.equals("") && finalOriginalImagePath.equals(finalImagePath)) {
				if (!isBackPressed) {
					// Replaces the shared vector with one holding only this path, so the preview
					// gets a single image; the size check always passes right after the add.
					CSProcessInputAndProgressScreen._downloadImagesPathVector = new Vector<String>();
					CSProcessInputAndProgressScreen._downloadImagesPathVector.add(finalImagePath);
					if (CSProcessInputAndProgressScreen._downloadImagesPathVector.size() >= 1) {

						// call preview screen
						CSProcessInputAndProgressScreen._csJobStatus = new CSJobStatus();
						CSProcessInputAndProgressScreen._csJobStatus.setAll();
						CSProcessInputAndProgressScreen._isPreviewInitiated = true;
						Intent intent = new Intent(ncontext, CSImagePreviewScreen.class);
						intent.putExtra("fileParams", getFileParams());
						intent.putExtra("ImageName", photoName);

						// Request code 100 matches the finishActivity call in onActivityResult.
						startActivityForResult(intent, 100);
					}
				}
				setProgressBarIndeterminateVisibility(false);
			} else {
				setProgressBarIndeterminateVisibility(false);
				// Failure enables the grid that onItemClick disabled.
				gridviewalbum.setEnabled(true);
				if (!isBackPressed) {
					// A file-not-found message gets the Yes/No alert, which leaves the screen
					// open; other errors get the OK alert, which closes it.
					if (finalOriginalImagePath.equals(getText(R.string.CS_STRING_PHOTOSHARE_DOWNLOAD_IMAGE_ERROR_FILE_NOT_FOUND_MESSAGE).toString())) {
						photoDownloadErrorAlert(finalOriginalImagePath);

					} else
						displayAlertDialog(finalOriginalImagePath);
				}
			}
		}
	}

}
