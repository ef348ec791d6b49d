/*
 * Shows the photos of one Picasa album in a grid, ten at a time, and hands a tapped JPEG to the
 * print preview screen. onCreate builds the album feed URL from the intent extras and starts
 * CSThumNailDownloadAsyncTask, which downloads and parses the feed into picasaPhotoGridList; on
 * success it counts pages and starts CSShowPicasaPhotoTask for page 1. Each page task moves photos
 * into temppicasaPhotoGridList, which backs the grid adapter, and caches their thumbnails, while
 * the More button loads the next page and queues clicks made while a page is loading. Tapping a
 * photo runs CSImagePreviewDownloadTask, whose result opens CSImagePreviewScreen for a result. The
 * tasks share generalErrorMessage and isbackPressed, and back or logout cancels any unfinished
 * task.
 */
package com.alvevio.photoshare.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
import android.widget.Toast;

import com.alvevio.photoshare.constants.CSPhotoShareConstants;
import com.alvevio.photoshare.info.CSPicasaPhotosInfo;
import com.alvevio.photoshare.utils.CSLogger;
import com.pi.app.CSAlertDialog;
import com.pi.app.common.CSWiFiUtils;
import com.pi.app.print.CSImagePreviewScreen;
import com.pi.app.print.CSProcessInputAndProgressScreen;
import com.pi.app.print.R;
import com.pi.sdk.cloud.CSJobStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Vector;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CSPicasaAlbumPhotosList extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener
{
	private GridView photolistDislay;
	/**
	 * Number of entries parsed from the feed; set by getTotalPages.
	 */
	private int totalPhotos;
	/**
	 * Ceiling of totalPhotos / 10; stays 0 for an empty album, so no page loads.
	 */
	private int totalPages;
	/**
	 * One-based page most recently loaded or being loaded; callAsynctTask raises it before
	 * starting the next page.
	 */
	private int currentPage = 1;
	private String picasaAlbumName;
	/**
	 * Count of photos moved to the grid by full pages; the last-page loops start here but do not
	 * advance it.
	 */
	private int CurCount = 0;
	/**
	 * Every photo parsed from the feed, in feed order; filled on the feed task's background thread
	 * before any page task starts.
	 */
	private ArrayList<CSPicasaPhotosInfo> picasaPhotoGridList;
	/**
	 * Photos shown so far; the adapter reads only this list, and putPhotoCache appends to it only
	 * on the UI thread.
	 */
	private ArrayList<CSPicasaPhotosInfo> temppicasaPhotoGridList;
	/**
	 * Page task in progress, or null once a page finished without error; onClick uses null to
	 * choose between starting a page and queuing the click.
	 */
	private CSShowPicasaPhotoTask showPicasaPhotoTask;
	private CSPicasaAlbumAdapter csPicasaAlbumAdapter;
	private Button morePhotos_btn;
	private CSPicasaPhotosInfo csPicasaPhotosInfo;
	private String startTag;
	private String endTag;
	private ErrorHandlingListener errorHandlingListener;
	private PhotoDownloadError photoDownloadError;
	private String imageOriginalPath;
	private String imageThubnailPath;
	/**
	 * Path of the prepared preview image, written by CSImagePreviewDownloadTask and read by
	 * getFileParams; being static, it is shared by all instances of this screen.
	 */
	private static String finalImagePath;
	private CSThumNailDownloadAsyncTask csThumnailDownloadAsyncTask;
	public CSImagePreviewDownloadTask csImagePreviewDownloadTask;
	/**
	 * Error text shared by the tasks; an empty string means success, and putPhotoCache and the
	 * download tasks overwrite it.
	 */
	private String generalErrorMessage = "";
	/**
	 * Set once the screen is leaving, so task completions show no dialogs.
	 */
	private boolean isbackPressed = false;
	/**
	 * URL of the last photo sent to preview, so callBackOption can delete its cached copy.
	 */
	private String tempphotoURL = "";
	/**
	 * Holds one entry per More click made while a page was loading; only its size matters, and
	 * each entry triggers one later page load.
	 */
	private Vector<CSShowPicasaPhotoTask> taskQueue;
	private View more_btn_view;
	String imageName;
	/**
	 * Ensures only the first media thumbnail of an entry is kept; reset at each entry start tag.
	 */
	private static boolean isFirstThumbnail = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must come before setContentView so the title bar spinner that the tasks toggle is
		// available.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.sn_picasa_imagegrid);

		// Parse Contents from the previous screen.
		picasaAlbumName = getIntent().getStringExtra("AlbumName");
		setTitle(picasaAlbumName);
		String albumId = getIntent().getStringExtra("AlbumID");
		String authorizationToken = getIntent().getStringExtra("AuthorizationCode");

		log("albumId" + albumId);
		log("authorizationToken present: " + (authorizationToken != null && authorizationToken.length() > 0));

		errorHandlingListener = new ErrorHandlingListener();
		photoDownloadError = new PhotoDownloadError();

		// Initialize tasks;
		csThumnailDownloadAsyncTask = null;
		csImagePreviewDownloadTask = null;
		showPicasaPhotoTask = null;

		// The fields filter limits each entry to its media thumbnail, content and title, the only
		// parts the feed parser reads.
		String picasaPhotosRequestUrl = "https://picasaweb.google.com/data/feed/api/user/default/albumid/" + albumId
											+ "?access_token=" + authorizationToken
											+ "&thumbsize=94c&imgmax=d&kind=photo&v=2.0&fields=entry(media:group(media:thumbnail,media:content,media:title))";

		picasaPhotoGridList = new ArrayList<CSPicasaPhotosInfo>();
		temppicasaPhotoGridList = new ArrayList<CSPicasaPhotosInfo>();

		csPicasaAlbumAdapter = new CSPicasaAlbumAdapter();
		photolistDislay = (GridView) findViewById(R.id.flickrgridview);
		 
		// The adapter starts with an empty list, so the grid is blank until the first page task
		// adds photos.
		photolistDislay.setAdapter(csPicasaAlbumAdapter);
		photolistDislay.setEnabled(true);
		csPicasaAlbumAdapter.notifyDataSetChanged();
		photolistDislay.setOnItemClickListener(this);

		morePhotos_btn = (Button) findViewById(R.id.more_photos_btn);
		morePhotos_btn.setOnClickListener(this);
		// Off until a page finishes and more pages remain.
		morePhotos_btn.setEnabled(false);
		taskQueue = new Vector<CSShowPicasaPhotoTask>();

		more_btn_view = findViewById(R.id.More_btn_layout);
		// The loading chain starts here: the feed task's onPostExecute starts the first page task.
		csThumnailDownloadAsyncTask = new CSThumNailDownloadAsyncTask(picasaPhotosRequestUrl);
		csThumnailDownloadAsyncTask.execute();

		isbackPressed = false;

	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		CSLogger.log("picasa album list  onActivityResult " + resultCode);
		// Request code 100 is the preview screen started by CSImagePreviewDownloadTask; the grid
		// is re-enabled because onItemClick disabled it.
		if (resultCode == RESULT_CANCELED)
		{
			// returned cancelled from the preview screen.
			photolistDislay.setEnabled(true);
			setResult(resultCode, data);
			// Finishes any activity this one started with request code 100, and this screen stays
			// open.
			finishActivity(100);
		} else if (resultCode == RESULT_OK)
		{
			// returned successfully from the preview screen.
			photolistDislay.setEnabled(true);
			setResult(resultCode, data);
			// A successful preview passes its result up and closes this screen as well.
			finish();
		}
	}

	/**
	 * Album grid view adapter.
	 */
	private class CSPicasaAlbumAdapter extends BaseAdapter
	{
		public int getCount()
		{
			// Counts only photos moved in by page tasks, not the whole feed.
			return (temppicasaPhotoGridList.size());
		}

		public Object getItem(int position)
		{
			return temppicasaPhotoGridList.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View albumListView, ViewGroup parent)
		{
			View albumList = albumListView;
			// Inflates a cell only when no recycled view is supplied.
			if (albumListView == null)
			{
				LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				albumList = inflater.inflate(R.layout.sn_image_grid_item, null);
			}

			ImageView view = (ImageView) albumList.findViewById(R.id.ImageViewItem);

			if (temppicasaPhotoGridList.size() > 0)
			{
				ImageView album_photos = (ImageView) albumList.findViewById(R.id.ImageViewItem);
				try {
					// A photo can join the list before its thumbnail is cached, so putPhotoCache
					// notifies again after caching to redraw this cell.
					Bitmap bitmap = CSPhotoCache.GetCachedPhoto(temppicasaPhotoGridList.get(position).getThumbnailImageUrl(), picasaAlbumName,
							CSPhotoShareConstants.picasa_album_thumnail_image_cache_path);
					album_photos.setImageBitmap(bitmap);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return albumList;
		}
	}

	/**
	 * On item click event starts the (CSImagePreviewDownloadTask) to download the image to be previewed
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Disabled so a second tap cannot start another download; re-enabled on an unsupported
		// type, a failed download or return from the preview.
		photolistDislay.setEnabled(false);
		String photourl = picasaPhotoGridList.get(position).getOriginalImageUrl();
		//To get the image name such as IMG_00320
		imageName = picasaPhotoGridList.get(position).getPhotoName();
		
		// Only URLs ending in a JPEG extension in all lower or all upper case are previewed; for
		// example a .png or .Jpg URL shows the toast instead.
		if (photourl.endsWith(".jpg") || photourl.endsWith(".jpeg") || photourl.endsWith(".JPG") || photourl.endsWith(".JPEG"))
		{
			csImagePreviewDownloadTask = new CSImagePreviewDownloadTask(photourl, this);
			csImagePreviewDownloadTask.execute("");
		} else
		{
			Toast.makeText(getApplicationContext(), getText(R.string.CS_STRING_PRINTJINNI_FILE_NOT_SUPPORTED_MESSAGE), Toast.LENGTH_SHORT).show();
			photolistDislay.setEnabled(true);
		}

	}

	/**
	 * Call the showPicasaPhotoTask to show 10 photos per call
	 * consume the result to display the images on cell.
	 */
	private void callAsynctTask()
	{
		// Null means the last page finished without error, so a fresh task is made; e.g. with
		// totalPages 3, currentPage goes 1 to 2 and page 2 starts, while after page 3 it becomes 4
		// and nothing starts.
		if(showPicasaPhotoTask == null)
		{
			currentPage++;
			if(currentPage <= totalPages)
			{
				showPicasaPhotoTask = new CSShowPicasaPhotoTask();
				showPicasaPhotoTask.execute("");
			}
		}
		else if (showPicasaPhotoTask.getStatus() == AsyncTask.Status.FINISHED)
		{
			currentPage++;
			if (currentPage <= totalPages)
			{
				showPicasaPhotoTask.execute("");
			}
		}
		else
		{
			CSLogger.log("................ not finished ");
		}
	}

	/**
	 * View menu options.
	 * Overriding OnPrepareOptionsMenu method to add the logout option to the menu
	 */
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Rebuilt each time the menu opens, so it holds just the logout item with id 0.
		menu.clear();
		menu.add(1, 0, 0, getText(R.string.CS_STRING_PHOTOSHARE_LOGOUT_OPTION)).setIcon(R.drawable.ic_menu_logout);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case 0:
			// Logout deletes the caches and cancels tasks, clears the stored login, and returns
			// result code 1000 to the caller.
			clearPhotoCache();
			// Overwrites the stored URL and token with empty strings and marks the user as
			// unregistered.
			setSharedPreference("", "", false);
			setResult(1000);
			finish();
			break;
		}
		return true;

	}

	/**
	 * Dialog box for displaying the alert message for the image downloading irrespective of the file supported are not .
	 */
	private void photoDownloadErrorAlert(String msg)
	{
		// Unlike displayAlertDialog, both buttons and cancel only dismiss here, so the screen
		// stays open.
		CSAlertDialog build = new CSAlertDialog(CSPicasaAlbumPhotosList.this);
		build.setTitle((CharSequence) getText(R.string.CS_STRING_PRINTJINNI_TITLE)).setMessage(msg)
				.setPositiveButton((String) getText(R.string.CS_STRING_DIALOG_YES_BUTTON_TEXT), photoDownloadError)
				.setNegativeButton((String) getText(R.string.CS_STRING_DIALOG_NO_BUTTON_TEXT), photoDownloadError)
				.setOnCancelListener(photoDownloadError).create().show();
	}

	/**
	 * Clear the mobile storage photo's cache on click sign out/logout option.
	 */
	private void clearPhotoCache()
	{
		try
		{
			// Thumbnails are cached per album under the album name, while full images share one
			// folder for all albums.
			CSPhotoCache.deleteCache(new File(CSPhotoShareConstants.picasa_album_thumnail_image_cache_path + picasaAlbumName));
			CSPhotoCache.deleteCache(new File(CSPhotoShareConstants.picasa_album_image_cache_path));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Also cancels the tasks and sets isbackPressed, so their completions show no dialog.
		callBackOption();
	}

	/**
	 * Store the Picasa login details in the shared preferences.
	 */
	private void setSharedPreference(String albumRequestUrl, String authorizationToken, boolean isflag)
	{
		// Private preferences file holding the album URL, token and registered flag; commit writes
		// it synchronously.
		SharedPreferences picasaPreferences = getSharedPreferences("PICASA_LOGIN_DETAILS", MODE_PRIVATE);
		SharedPreferences.Editor edit = picasaPreferences.edit();
		edit.putString("AlbumRequestUrl", albumRequestUrl); // PicasaAlbum Request.
		edit.putBoolean("IsUserRegistered", isflag); // IsUserRegistered
		edit.putString("AuthorizationToken", authorizationToken); // Authorization Token.
		edit.commit();
	}

	/**
	 *  download the next 10 photos on more button click
	 */
	public void onClick(View v)
	{
		if (v.getId() == R.id.more_photos_btn)
		{
			CSWiFiUtils cswifi = new CSWiFiUtils();
			// Checked on each click, so an offline click shows the error dialog, which finishes
			// the screen when closed.
			if (cswifi.isNetworkConnectionAvaliable(getApplicationContext()))
			{
				if(showPicasaPhotoTask == null)
				{
					// No page is loading, so the next page starts now.
					callAsynctTask();
				}
				else
				{
					// A page is loading; the click is only counted, and the running page's
					// onPostExecute takes one entry and starts the next page.
					taskQueue.add(showPicasaPhotoTask);
				}
			} else
			{
				displayAlertDialog((String) getApplicationContext().getText(R.string.CS_STRING_PRINTJINNI_NO_INTERNET_CONNCETION_MESSAGE));
			}
		}
	}

	/**
	 * Clear all tasks on back button pressed;
	 */
	private void callBackOption()
	{
		// Set first so any task finishing after this skips its error dialog.
		isbackPressed = true;
		// to delete temp path;
		CSPhotoCache.deleteImageCache(tempphotoURL, CSPhotoShareConstants.picasa_album_image_cache_path);
		CSLogger.log(" callBackOption  ");
		// cancel(true) also interrupts the worker thread; the feed and page loops check
		// isCancelled to stop early, and a cancelled AsyncTask does not run onPostExecute.
		if (csThumnailDownloadAsyncTask != null && csThumnailDownloadAsyncTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			csThumnailDownloadAsyncTask.cancel(true);
		}
		if (showPicasaPhotoTask != null && showPicasaPhotoTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			showPicasaPhotoTask.cancel(true);
		}

		if (csImagePreviewDownloadTask != null && csImagePreviewDownloadTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			csImagePreviewDownloadTask.cancel(true);
		}
		CSLogger.log("onBackPressed picasa ......................: ");
	}

	/**
	 * Override the device back key.
	 */
	@Override
	public void onBackPressed()
	{
		// The default handling finishes the activity; the steps after it cancel work and report a
		// cancelled result.
		super.onBackPressed();
		callBackOption();
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Error dialog listener.
	 */
	private class ErrorHandlingListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener
	{
		public void onClick(DialogInterface dialog, int which)
		{
			// Closing the error dialog with OK or by cancelling closes this screen.
			if (which == DialogInterface.BUTTON_POSITIVE)
			{
				dialog.dismiss();
				finish();
			}
		}

		public void onCancel(DialogInterface dialog)
		{
			dialog.dismiss();
			finish();
		}
	}

	/**
	 * Photo download error dialog listener.
	 */
	private class PhotoDownloadError implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener
	{

		public void onClick(DialogInterface dialog, int which)
		{
			// Both answers only dismiss; the preview task has already re-enabled the grid.
			if (which == DialogInterface.BUTTON_POSITIVE)
			{
				dialog.dismiss();

			}
			if (which == DialogInterface.BUTTON_NEGATIVE)
			{
				dialog.dismiss();
			}

		}

		public void onCancel(DialogInterface dialog)
		{
			dialog.dismiss();

		}
	}

	/**
	 * To get the total number of pages to be displayed based on the total number of photos
	 * obtained from the album.
	 */
	private void getTotalPages()
	{
		// Computes the ceiling of totalPhotos / 10: 23 photos give ratio 2.3 and floor 2, and the
		// remainder raises it to 3 pages, while 20 gives exactly 2.
		totalPhotos = picasaPhotoGridList.size();
		// With no photos totalPages keeps its previous value, 0 on first use.
		if (totalPhotos > 0)
		{
			double ratio = (double) totalPhotos / (double) 10;
			double ratio_floor = (double) Math.floor(ratio);
			totalPages = (int) ratio_floor;
			if (ratio > ratio_floor)
			{
				++totalPages;
			}
		}

		// Fewer than ten photos fit on one page, so More stays off.
		if (totalPhotos < 10)
		{
			morePhotos_btn.setEnabled(false);
		}
	}

	class CSShowPicasaPhotoTask extends AsyncTask<String, String, String>
	{

		@Override
		protected String doInBackground(String... params)
		{
			CSLogger.log(" totalPages : " + totalPages);
			CSLogger.log(" currentPage : " + currentPage);

			// A full page runs from CurCount to currentPage * 10: page 2 of 3 with CurCount 10
			// handles indexes 10 to 19 and leaves CurCount at 20.
			int start = CurCount;
			int end = currentPage * 10;

			// A page before the last covers ten indexes when the earlier pages completed.
			if (totalPages > currentPage)
			{
				CSLogger.log(" 111 start : " + start + " end : " + end);
				for (int i = start; i < end; i++)
				{
					if(isCancelled())
						break;
					// putPhotoCache fills temppicasaPhotoGridList in order from index CurCount, so
					// it stays a prefix of picasaPhotoGridList and a grid position points to the
					// same photo in both lists.
					generalErrorMessage = putPhotoCache(i);
					CurCount++;
					CSLogger.log(" 111 CurCount: " + CurCount);
				}
			}

			else if (totalPages == currentPage)
			{
				start = CurCount;
				// On the last page end holds a remaining count, not an index, so the branches
				// below compare it with start in different ways, and each loop stops at the break
				// when i reaches totalPhotos.
				end = totalPhotos - CurCount;
				// Single-page album: CurCount is 0, so end equals totalPhotos; for example 7
				// photos load indexes 0 to 6.
				if (totalPhotos <= 10)
				{
					for (int i = start; i < end; i++)
					{
						if(isCancelled())
							break;
						if (i == totalPhotos)
						{
							CSLogger.log("break  i ");
							break;
						}
						generalErrorMessage = putPhotoCache(i);
					}
				}

				else if (start == end)
				{
					for (int i = start; i >= end; i++)
					{
						if(isCancelled())
							break;
						if (i == totalPhotos)
						{
							CSLogger.log("break  i ");
							break;
						}
						generalErrorMessage = putPhotoCache(i);
					}
				}

				else
				{
					for (int i = start; i > end; i++)
					{
						if(isCancelled())
							break;
						if (i == totalPhotos)
						{
							CSLogger.log("break  i ");
							break;
						}
						generalErrorMessage = putPhotoCache(i);
					}
				}

			}

			// Only the last putPhotoCache call's message is returned, since each call overwrites
			// it; if no loop ran, it is whatever the shared field already held.
			return generalErrorMessage;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			setProgressBarIndeterminateVisibility(true);

		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			setProgressBarIndeterminateVisibility(false);
			// An error shows the dialog that closes the screen, and showPicasaPhotoTask stays set,
			// so paging stops there.
			if (result != null && !result.equals(""))
			{
				CSLogger.log(" in poseexceute 11111111111111111111111 isbackPressed " + isbackPressed);
				if (!isbackPressed)
				{
					displayAlertDialog(result);
				}

			} else
			{
				// More stays available while pages remain and is hidden after the last page.
				if (totalPages > currentPage)
				{
					morePhotos_btn.setEnabled(true);
				} else
				{
					morePhotos_btn.setEnabled(false);
					more_btn_view.setVisibility(View.GONE);
				}
				// Cleared so the next click or queued entry starts a fresh task, because an
				// AsyncTask instance runs only once.
				showPicasaPhotoTask = null;
				CSLogger.log("aaaaaaaaaaaaaaaaaaaaaaaaaaaa taskQueue taskQueue : " + taskQueue.size());
				// Consumes one queued click per finished page; e.g. two clicks while page 1 loads
				// bring in pages 2 and 3 in turn.
				if(taskQueue.size()>0)
				{
					taskQueue.remove(0);
					callAsynctTask();
				}
			}
		}
	}

	/**
	 * Cache the photos in the form of bitmap
	 * @return generalErrorMessage
	 */
	private String putPhotoCache(final int pos)
	{
		// This runs off the UI thread, so the photo joins the grid's list on the UI thread, which
		// reads that list. It joins whether or not its thumbnail is then cached.
		runOnUiThread(new Runnable()
		{
			public void run() {
				temppicasaPhotoGridList.add(picasaPhotoGridList.get(pos));
				csPicasaAlbumAdapter.notifyDataSetChanged();
			}
		});
		// A file-not-found error maps to its own message, other IO errors to the no-connection
		// message and any other exception to the low-storage message, while a malformed URL or an
		// interruption is only logged and counts as success.
		try {
			CSLogger.log("111 temppicasaPhotoGridList.get(i).getThumbnailImageUrl() : " + picasaPhotoGridList.get(pos).getThumbnailImageUrl());
			CSPhotoCache.cacheThumanailPhoto(picasaAlbumName, picasaPhotoGridList.get(pos).getThumbnailImageUrl(), CSPhotoShareConstants.picasa_album_thumnail_image_cache_path);

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e)
		{
			CSLogger.log(" FileNotFoundException ffffffffffffffffffffffffffffffffffffffffffffff");
			generalErrorMessage = (String) getApplicationContext().getText(R.string.CS_STRING_PHOTOSHARE_DOWNLOAD_IMAGE_ERROR_FILE_NOT_FOUND_MESSAGE);
			return generalErrorMessage;
		} catch (IOException e)
		{
			generalErrorMessage = (String) getApplicationContext().getText(R.string.CS_STRING_PRINTJINNI_NO_INTERNET_CONNCETION_MESSAGE);
			return generalErrorMessage;
		} catch (InterruptedException e)
		{
			CSLogger.log(" InterruptedException InterruptedException ");
			e.printStackTrace();
		} catch (Exception e)
		{
			generalErrorMessage = (String) getApplicationContext().getText(R.string.CS_STRING_PRINTJINNI_SDCARD_LOW_MEMORY_MESSAGE);
			return generalErrorMessage;
		}

		// This second notify redraws the cell now that its thumbnail is cached.
		runOnUiThread(new Runnable()
		{
			public void run() {
				csPicasaAlbumAdapter.notifyDataSetChanged();
			}
		});
		return  "";
	}

	/**
	 * Download and parse the album's photo feed.
	 */
	public class CSThumNailDownloadAsyncTask extends AsyncTask<String, String, String>
	{
		/**
		 * Feed URL to fetch; the no-argument constructor leaves it null.
		 */
		private String request;

		public CSThumNailDownloadAsyncTask()
		{
		}

		public CSThumNailDownloadAsyncTask(String picasaPhotosRequest)
		{
			request = picasaPhotosRequest;
		}

		@Override
		protected void onPreExecute()
		{

			setProgressBarIndeterminateVisibility(true);

		}

		@Override
		protected String doInBackground(String... params)
		{

			// A new client per request; the finally block shuts its connection manager down on
			// every path.
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(request);
			httpGet.setHeader("GData-V", "2");

			try
			{
				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream inputStream = httpEntity.getContent();

				Reader in = new InputStreamReader(inputStream);
				BufferedReader bufferedreader = new BufferedReader(in);

				StringBuilder stringBuilder = new StringBuilder();

				String stringReadLine = null;
				// readLine drops line breaks, so the whole XML is joined into one line before
				// parsing.
				while ((stringReadLine = bufferedreader.readLine()) != null)
				{
					stringBuilder.append(stringReadLine);
				}

				String xmlResponse = stringBuilder.toString();
				log("=======Partialrequest====Photos=====xmlResponse " + stringBuilder);
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

				// Namespace awareness makes getName return local names, so media:content and
				// media:thumbnail match "content" and "thumbnail".
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();

				xpp.setInput(new StringReader(xmlResponse));

				int eventType = xpp.getEventType();

				// Walks the feed as events: an entry start creates a photo record, content and
				// thumbnail tags fill its URLs from their first attribute, title text names it,
				// and the entry end appends it to picasaPhotoGridList.
				while (eventType != XmlPullParser.END_DOCUMENT)
				{
					// A cancel stops parsing, and entries already parsed stay in the list.
					if(isCancelled())
						break;
					if (eventType == XmlPullParser.START_DOCUMENT)
					{
						log("Start document");
					} else
						if (eventType == XmlPullParser.START_TAG)
						{
							startTag = xpp.getName();

							if (startTag.equals("entry"))
							{
								isFirstThumbnail = false;
								// csPicasaPhotosInfo is the record being filled, replaced at each
								// entry start.
								csPicasaPhotosInfo = new CSPicasaPhotosInfo();
							}

							else
								if (startTag.equals("content"))
								{
									log("content");
									log("Attribute URL===" + xpp.getAttributeValue(0));
									// Attribute index 0 is taken as the full image URL.
									imageOriginalPath = (xpp.getAttributeValue(0));

									csPicasaPhotosInfo.setOriginalImageUrl(imageOriginalPath);
									CSLogger.log(" csPicasaPhotosInfo.getgetOroginal () : " + csPicasaPhotosInfo.getOriginalImageUrl());
								}

								else
									if (startTag.equals("thumbnail"))
									{
										// only the first thumbnail of each entry is kept
										if(!isFirstThumbnail)
										{
											isFirstThumbnail = true;
											imageThubnailPath = (xpp.getAttributeValue(0));
											log("imageThumbnail===" + imageThubnailPath);
											csPicasaPhotosInfo.setThumnailImageUrl(imageThubnailPath);
											CSLogger.log(" csPicasaPhotosInfo.getThumbnailImageUrl() : " + csPicasaPhotosInfo.getThumbnailImageUrl());
										}
									}

						} else
							if (eventType == XmlPullParser.END_TAG)
							{
								endTag = xpp.getName();
								if (endTag.equals("entry"))
								{
									picasaPhotoGridList.add(csPicasaPhotosInfo);
								}
							} else
								if (eventType == XmlPullParser.TEXT)
								{

									// startTag keeps the name of the last opened tag, so text read
									// while it is title becomes the photo name.
									if (startTag.equals("title"))
									{
										log("imageName===== " + xpp.getText());
										String imageName = xpp.getText().toString();
										// Set Photo name
										csPicasaPhotosInfo.setPhotoName(imageName);
									}
								}
					eventType = xpp.next();
				}
				log("End document");
			} catch (ClientProtocolException e)
			{
				e.printStackTrace();
				// Protocol failures are reported as a missing connection.
				generalErrorMessage = (String) getApplicationContext().getText(R.string.CS_STRING_PRINTJINNI_NO_INTERNET_CONNCETION_MESSAGE);
				return generalErrorMessage;
			} catch (SSLPeerUnverifiedException e)
			{
				log("**************************************");
				log("SSLPeerUnverifiedException");
				e.printStackTrace();
				// A certificate failure is reported as a timestamp or invalid token message.
				generalErrorMessage = (String) getText(R.string.CS_STRING_TIMESTAMP_OR_INVALID_TOKEN_ERROR_MESSAGE).toString();
				return generalErrorMessage;
			} catch (IOException e)
			{
				generalErrorMessage = (String) getApplicationContext().getText(R.string.CS_STRING_PRINTJINNI_NO_INTERNET_CONNCETION_MESSAGE);
				return generalErrorMessage;
			} catch (Exception e)
			{
				e.printStackTrace();
				generalErrorMessage = (String) getApplicationContext().getText(R.string.CS_STRING_PRINTJINNI_NO_INTERNET_CONNCETION_MESSAGE);
				return generalErrorMessage;
			} finally
			{
				// Runs after every return above and releases the connection.
				httpClient.getConnectionManager().shutdown();
			}
			// On success this is still the empty string set at construction, which onPostExecute
			// reads as no error. Every failure returns its message from the catch blocks above.
			return generalErrorMessage;
		}

		@Override
		protected void
		onPostExecute(String result)
		{
			CSLogger.log(" in onPostExecute end");
			setProgressBarIndeterminateVisibility(false);
			// A failure shows the closing dialog unless the screen is already leaving.
			if (result != null && !(result.equals("")))
			{
				if (!isbackPressed)
				{
					displayAlertDialog((String) result);
				}

			} else
			{
				// On success pages are counted and page 1 loads, since currentPage starts at 1 and
				// CurCount at 0.
				getTotalPages();
				showPicasaPhotoTask = new CSShowPicasaPhotoTask();
				showPicasaPhotoTask.execute("");
			}
		}

	}

	/**
	 * To cache the image  
	 * at the end obtain the final path for the prepared image
	 *
	 */
	class CSImagePreviewDownloadTask extends AsyncTask<String, String, String>
	{
		String photoURL;
		Context imgcontext;
		/**
		 * Tells onPostExecute whether its argument is an image path or an error message.
		 */
		boolean isDownloaded = false;

		CSImagePreviewDownloadTask(String photourl, Context context)
		{
			photoURL = photourl;
			imgcontext = context;
			// Recorded before the download, so leaving the screen can delete this image's cached
			// copy even mid-download.
			tempphotoURL = photourl;
		}

		@Override
		protected void onPreExecute()
		{
			setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected String doInBackground(String... params)
		{
			boolean isCached = false;

			try
			{
				CSLogger.log("CSImagePreviewDownloadTask doInBackground photoURL :  " + photoURL);
				// Cleared so an earlier task's error does not carry into this one.
				generalErrorMessage = "";
				CSLogger.log(" tempphotoURL " + tempphotoURL);

				// The cached full image is reused when present; otherwise it is downloaded into
				// the shared image cache.
				isCached = CSPhotoCache.isImageCached(photoURL, CSPhotoShareConstants.picasa_album_image_cache_path);
				CSLogger.log("isCached :" + isCached);

				if (isCached)
				{
					finalImagePath = CSPhotoCache.getImageCachedpath(photoURL, CSPhotoShareConstants.picasa_album_image_cache_path);
				} else
				{
					finalImagePath = CSPhotoCache.downloadImage(photoURL, CSPhotoShareConstants.picasa_album_image_cache_path);
				}
				CSLogger.log("finalImagePath :::::::: " + finalImagePath);

				// A returned path of "No Image" is treated as file not found.
				if (finalImagePath.equals("No Image"))
				{
					generalErrorMessage = (String) getApplicationContext().getText(R.string.CS_STRING_PHOTOSHARE_DOWNLOAD_IMAGE_ERROR_FILE_NOT_FOUND_MESSAGE);
					return generalErrorMessage;
				}

			} catch (FileNotFoundException e)
			{
				generalErrorMessage = (String) getApplicationContext().getText(R.string.CS_STRING_PHOTOSHARE_DOWNLOAD_IMAGE_ERROR_FILE_NOT_FOUND_MESSAGE);
				return generalErrorMessage;
			} catch (IOException e)
			{
				generalErrorMessage = (String) getApplicationContext().getText(R.string.CS_STRING_PRINTJINNI_NO_INTERNET_CONNCETION_MESSAGE);
				return generalErrorMessage;
			} catch (Exception e)
			{
				generalErrorMessage = (String) getApplicationContext().getText(R.string.CS_STRING_PRINTJINNI_SDCARD_LOW_MEMORY_MESSAGE);
				return generalErrorMessage;
			}

			// Reached only when a path was obtained, which onPostExecute takes as success.
			isDownloaded = true;
			return finalImagePath;

		}

		@Override
		protected void onPostExecute(String finalImagePath)
		{
			if (isDownloaded)
			{
				CSLogger.log("finalImagePath : onPostExecute " + finalImagePath);
				// Replaces the shared static vector with a one-path list and resets the job status
				// on the print screen class before the preview opens.
				CSProcessInputAndProgressScreen._downloadImagesPathVector = new Vector<String>();
				CSProcessInputAndProgressScreen._downloadImagesPathVector.add(finalImagePath);
				setProgressBarIndeterminateVisibility(false);
				if (!isbackPressed)
				{
					if (CSProcessInputAndProgressScreen._downloadImagesPathVector.size() >= 1)
					{
						CSProcessInputAndProgressScreen._csJobStatus = new CSJobStatus();
						CSProcessInputAndProgressScreen._csJobStatus.setAll();
						CSProcessInputAndProgressScreen._isPreviewInitiated = true;
						// Request code 100 matches the check in onActivityResult; the grid stays
						// disabled until that returns.
						Intent intent = new Intent(imgcontext, CSImagePreviewScreen.class);
						intent.putExtra("fileParams", getFileParams());
						intent.putExtra("ImageName",imageName);
						startActivityForResult(intent, 100);
					}
				}

			} else
			{
				setProgressBarIndeterminateVisibility(false);
				// The grid is re-enabled so the user can pick another photo.
				photolistDislay.setEnabled(true);
				if (!isbackPressed)
				{
					// A file-not-found message gets the dismiss-only dialog, keeping the screen
					// open, and any other error gets displayAlertDialog, which closes it.
					if (finalImagePath.equals(getText(R.string.CS_STRING_PHOTOSHARE_DOWNLOAD_IMAGE_ERROR_FILE_NOT_FOUND_MESSAGE).toString()))
					{
						photoDownloadErrorAlert(finalImagePath);
					} else
					{
						displayAlertDialog(finalImagePath);
					}

				}
			}
		}

	}

	/**
	 * File parameters to set for printing
	 * 
	 */
	private Bundle getFileParams()
	{
		Bundle fileParams = new Bundle();
		// Reads the static path set by the last successful preview download.
		fileParams.putString("filePath", finalImagePath);
		fileParams.putString("fileName", "");
		fileParams.putString("fileSource", "android_SN");
		fileParams.putString("mimeType", "image/jpg");
		return fileParams;
	}

	/**
	 * Show an error alert with the given message; closing it finishes the screen.
	 */
	private void displayAlertDialog(String message)
	{
		log("displayAlertDialog()");
		AlertDialog alertDialog = new CSAlertDialog(this).setTitle((CharSequence) getText(R.string.CS_STRING_PRINTJINNI_TITLE)).setMessage(message)
				.setPositiveButton((String) getText(R.string.CS_STRING_DIALOG_OK_BUTTON_TEXT), errorHandlingListener).setOnCancelListener(errorHandlingListener).create().show();
		log("alertDialog" + alertDialog);
	}

	public void log(String message)
	{
		// Debug log under a fixed tag that begins with a space.
		Log.d(" PicasaPhotoAlbum", message);
	}

}
