/*
 * Shows an album's thumbnails in a grid ten at a time and opens a preview of a tapped JPEG. The
 * album info in the intent supplies the full list of thumbnail URLs and the full-image URLs.
 * CSShowGPlusPhotoTask caches one page of thumbnails per run and appends them to
 * tempgPlusPhotoGridList, which is what the adapter shows; the "more" button asks for the next
 * page, and clicks made while a page loads are queued. A tap starts CSImagePreviewDownloadTask,
 * which reuses or downloads the full image and launches the preview screen, whose result is handed
 * back to the caller. The tasks write shared fields such as generalErrorMessage and finalImagePath
 * that the UI thread later reads, and back or logout sets isBackPressed and cancels running tasks.
 */
package com.alvevio.photoshare.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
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
import android.widget.Toast;

import com.alvevio.photoshare.constants.CSPhotoShareConstants;
import com.alvevio.photoshare.info.CSGPlusAlbumPhotoInfo;
import com.alvevio.photoshare.utils.CSLogger;
import com.pi.app.CSAlertDialog;
import com.pi.app.common.CSWiFiUtils;
import com.pi.app.print.CSImagePreviewScreen;
import com.pi.app.print.CSProcessInputAndProgressScreen;
import com.pi.app.print.R;
import com.pi.core.CSMediator;
import com.pi.sdk.cloud.CSJobStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Vector;

public class CSGPlusAlbumGridView extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener{

	/**
	 * gPlusAlbumName also names the per-album thumbnail cache subfolder; finalImagePath is set by
	 * the preview task and read in its onPostExecute and in getFileParams.
	 */
	private String gPlusAlbumName,finalImagePath = "";
	private String gPlusPhotoName;
	/**
	 * One-based page number; page n covers photo indices up to n*10 - 1.
	 */
	private int currentPage = 1;
	/**
	 * totalPages is totalPhotos / 10 rounded up, set by getTotalPages, and stays 0 for an empty
	 * album.
	 */
	private int	totalPages,totalPhotos;
	private CSGPlusAlbumAdapter csGPlusAlbumAdapter;
	/**
	 * gPlusPhotoGridList holds every thumbnail URL, tempgPlusPhotoGridList only those appended so
	 * far (the adapter's data), and gplusPhotoGridListSelected the full-image URLs looked up by
	 * grid position.
	 */
	private ArrayList<String> gPlusPhotoGridList,gplusPhotoGridListSelected,tempgPlusPhotoGridList;
	private ErrorMessagealertDialogListener errorMessagealertDialogListener;
	/**
	 * Index of the next photo to load; only the non-final-page branch of the page task advances
	 * it.
	 */
	private int CurCount = 0;
	private GridView gPlusPhotolistDisplay;
	/**
	 * Null when no page load is pending; a successful page load clears it, and onClick uses that
	 * to decide between starting and queueing.
	 */
	private CSShowGPlusPhotoTask csShowGPlusPhotoTask;
	private CSImagePreviewDownloadTask csImagePreviewDownloadTask;
	private String generalErrorMessage = "";
	private PhotoDownloadError photoDownloadError;
	/**
	 * Once true, finished tasks skip their error dialogs and the preview launch.
	 */
	private boolean isBackPressed = false;
	private CSGPlusAlbumPhotoInfo csGPlusAlbumPhotoInfo;
	/**
	 * URL of the last requested preview, deleted from the full-image cache when leaving or logging
	 * out.
	 */
	private String tempphotoURL = "";
	/**
	 * Entries are never run; the vector only counts pending "more" clicks, and each successful
	 * page removes one and calls callAsynctTask.
	 */
	private Vector<CSShowGPlusPhotoTask> taskQueue;
	private Button morePhotos_btn;
	private View more_btn_view;
	
	/**
	 * onCreate method will be called when the Activity is created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);		
		setContentView(R.layout.sn_flickr_imagegrid);

		// onCreate requires the intent extras to hold a CSGPlusAlbumPhotoInfo under this key;
		// without it the chained calls throw.
		csGPlusAlbumPhotoInfo = (CSGPlusAlbumPhotoInfo) getIntent().getExtras().getSerializable(
			"CSGPLUS_ALBUMINFO");
		gPlusAlbumName = csGPlusAlbumPhotoInfo.getgPlusAlbumName();;
		setTitle(csGPlusAlbumPhotoInfo.getgPlusAlbumName());
		csShowGPlusPhotoTask =  null;
		csImagePreviewDownloadTask = null;	
		
		gPlusPhotoGridList = new ArrayList<String>();
		tempgPlusPhotoGridList = new ArrayList<String>();
		
		// Replaces the empty list made just above, so the grid's source is the album info's own
		// list.
		gPlusPhotoGridList = csGPlusAlbumPhotoInfo.getgPlusThumnailPathMap();
		gplusPhotoGridListSelected = csGPlusAlbumPhotoInfo.getgPlusFullImagePathMap();
		
		gPlusPhotolistDisplay = (GridView) findViewById(R.id.flickrgridview);
		csGPlusAlbumAdapter = new CSGPlusAlbumAdapter();
		gPlusPhotolistDisplay.setAdapter(csGPlusAlbumAdapter);
		
		errorMessagealertDialogListener = new ErrorMessagealertDialogListener();
		photoDownloadError = new PhotoDownloadError();
		gPlusPhotolistDisplay.setOnItemClickListener(this);
		gPlusPhotolistDisplay.setEnabled(true);
		taskQueue = new Vector<CSGPlusAlbumGridView.CSShowGPlusPhotoTask>();

		morePhotos_btn = (Button) findViewById(R.id.more_photos_btn);
		morePhotos_btn.setOnClickListener(this);
		// Kept disabled until the first page finishes; onPostExecute enables it only if pages
		// remain.
		morePhotos_btn.setEnabled(false);
		// Must run after morePhotos_btn is found, because getTotalPages may disable it.
		getTotalPages();
		more_btn_view = (View) findViewById(R.id.More_btn_layout);	
		
		isBackPressed = false;
		// Loads the first page straight away; with currentPage at 1 it covers indices 0 to 9.
		csShowGPlusPhotoTask = new CSShowGPlusPhotoTask();
		csShowGPlusPhotoTask.execute();
	}
	private void getTotalPages(){
		totalPhotos = gPlusPhotoGridList.size();
		
		CSLogger.log(" totalPhotos###################   "
				+ totalPhotos);
		if (totalPhotos > 0) {
			// Rounds up: 23 photos give d = 2.3, f = 2, so totalPages becomes 3; 20 photos give d
			// = f = 2.0 and totalPages stays 2.
			double d = totalPhotos/ (double) 10;
			double f = Math.floor(d);
			totalPages = (int) f;

			if (d > f) {
				totalPages++;
			}
		}
		CSLogger.log(" totalPages " + totalPages);
		if(totalPhotos <= 10){
			morePhotos_btn.setEnabled(false);
		}
	}
	/**
	 * Executes when an item on the gridview is selected.
	 * @param adapterView AdapterView
	 * @param view View
	 * @param position Position of the selected item.
	 * @param id Long
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
	
		// Blocks further taps until the preview task fails or the preview screen returns to
		// onActivityResult.
		adapterView.setEnabled(false);
		gPlusPhotolistDisplay.setEnabled(false);
		String photourl = gplusPhotoGridListSelected.get(position).toString();
		// The name is the URL text after the last slash, URL-decoded, so "a%20b.jpg" becomes "a
		// b.jpg"; it is passed to the preview as ImageName.
		gPlusPhotoName = photourl.substring(photourl.lastIndexOf("/") + 1);
		try {
			gPlusPhotoName = URLDecoder.decode(gPlusPhotoName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Only these four suffixes pass; a mixed-case suffix such as ".Jpg" takes the toast
		// branch.
		if (photourl.endsWith(".jpg") || photourl.endsWith(".jpeg")
				|| photourl.endsWith(".JPG") || photourl.endsWith(".JPEG")) {
				csImagePreviewDownloadTask = new CSImagePreviewDownloadTask(
					photourl, this);
				csImagePreviewDownloadTask.execute("");
			
		} else {
			// Duration 0 is Toast.LENGTH_SHORT; the grid is re-enabled because no task was
			// started.
			Toast.makeText(
				getApplicationContext(),
				getText(R.string.CS_STRING_PRINTJINNI_FILE_NOT_SUPPORTED_MESSAGE),
				0).show();
			gPlusPhotolistDisplay.setEnabled(true);
		}
	}
	
	/**
	 * onPrepareOptionsMenu - To create a logout menu option.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// The menu is rebuilt every time it is prepared, so clearing first keeps a single logout
		// item.
		menu.clear();
		MenuItem menuItem = menu.add(Menu.FIRST, Menu.NONE, Menu.NONE,
			getText(R.string.CS_STRING_PHOTOSHARE_LOGOUT_OPTION));
		menuItem.setIcon(R.drawable.ic_menu_logout);
		
		return true;
	}

	/**
	 * onOptionsItemSelected - Called after an options menu item is selected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {

		// The logout item is added with id Menu.NONE, so this case handles it: caches are deleted,
		// tasks cancelled, the stored token emptied, and result 1000 returned to the caller.
		case Menu.NONE:
			clearPhotoCache();
			setSharedPreference("", false);
			setResult(1000);
			finish();
			break;
			
		default:
			break;
		}
		return true;
	}
	
	
/**
 * photoDownloadErrorAlert(String) - To display a AlertDialog with yes and no button.
 */
	
private void photoDownloadErrorAlert(String str){
	
	// Both buttons and cancelling only dismiss the dialog through PhotoDownloadError, so the grid
	// stays open.
	new CSAlertDialog(
			CSGPlusAlbumGridView.this)
			.setTitle(
				getText(R.string.CS_STRING_PRINTJINNI_TITLE))
			.setMessage(
				str)
			.setPositiveButton(
				(String) getText(R.string.CS_STRING_DIALOG_YES_BUTTON_TEXT),
				photoDownloadError)
			.setNegativeButton(
				(String) getText(R.string.CS_STRING_DIALOG_NO_BUTTON_TEXT),
				photoDownloadError)
			.setOnCancelListener(photoDownloadError).create().show();
}
	/**
	 * clearPhotoCache - To delete the images downloaded in the cache.
	 */
	private void clearPhotoCache(){

		try {
			// Thumbnails sit in a subfolder per album, while the full-image cache is one shared
			// folder deleted as a whole.
			CSPhotoCache.deleteCache(new File(CSPhotoShareConstants.gplus_album_thumnail_image_cache_path+gPlusAlbumName));
			CSPhotoCache.deleteCache(new File(CSPhotoShareConstants.gplus_album_image_cache_path));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also sets isBackPressed and cancels unfinished tasks, so logout behaves like leaving the
		// screen.
		callBackOption();
	}

	/**
	 * Method that stores the access token and the user registered status in the shared preference.
	 * @param accessToken String
	 * @param isUserRegistered Boolean
	 */
	private void setSharedPreference(String accessToken, boolean isUserRegistered){
		
		// Mode 0 is MODE_PRIVATE; commit writes synchronously before the activity finishes.
		SharedPreferences sharedPreference = getSharedPreferences("PICASA_LOGIN_DETAILS", 0);
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putBoolean("IsUserRegistered", isUserRegistered);
		editor.putString("AuthorizationToken", accessToken);      
		editor.commit();
	}	
	
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.more_photos_btn) {
			CSWiFiUtils cswifi = new CSWiFiUtils();
			if (cswifi.isNetworkConnectionAvaliable(getApplicationContext())) {			
				// A page load is pending while the field is non-null, so the click is recorded in
				// taskQueue and replayed after that page succeeds.
				if (csShowGPlusPhotoTask == null) {
					callAsynctTask();
				} else {
					taskQueue.add(csShowGPlusPhotoTask);
				}
				
			} else {
				displayAlertDialog((String)getApplicationContext()
				.getText(
					R.string.CS_STRING_PRINTJINNI_NO_INTERNET_CONNCETION_MESSAGE));
			}
		}
		
	}
	/**
	 * Advances currentPage and starts a new page load only while it stays within totalPages; with
	 * totalPages 3 and currentPage 3, currentPage becomes 4 and nothing starts.
	 */
	private void callAsynctTask() {
		if (csShowGPlusPhotoTask == null) {
			currentPage++;
			if (currentPage <= totalPages) {
				csShowGPlusPhotoTask = new CSShowGPlusPhotoTask();
				csShowGPlusPhotoTask.execute("");
			} 
		} else if(csShowGPlusPhotoTask.getStatus() == Status.FINISHED){
			currentPage++;
			if (currentPage <= totalPages) {
				csShowGPlusPhotoTask.execute("");
			} 
		}else {
			CSLogger.log("................ not finished ");
		}

	}
	/**
	 * Cancels the async tasks that are in execution
	 */
	private void callBackOption() {
		
		// Set before cancelling, so any onPostExecute that still runs shows no dialog and starts
		// no preview.
		isBackPressed = true;

			CSPhotoCache.deleteImageCache(tempphotoURL,
				CSPhotoShareConstants.gplus_album_image_cache_path);
		
		if(csShowGPlusPhotoTask != null){
			if(csShowGPlusPhotoTask.getStatus() != Status.FINISHED){
				// cancel(true) may interrupt the worker; the page loops also check isCancelled
				// before each photo.
				csShowGPlusPhotoTask.cancel(true);
			}
		}
			
		if(csImagePreviewDownloadTask != null){
			if(csImagePreviewDownloadTask.getStatus() != Status.FINISHED){
				csImagePreviewDownloadTask.cancel(true);
			}
		}
	
		CSLogger.log("onBackPressed picasa ......................: ");
	}
	/**
	 * onBackPressed - Called when back button is pressed
	 */
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
		callBackOption();
		setResult(Activity.RESULT_CANCELED);
		finish();
	}


	private class CSShowGPlusPhotoTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			setProgressBarIndeterminateVisibility(true);
		}
		
		@Override
		protected String doInBackground(String... params) {
				CSLogger.log(" totalPages : " + totalPages);
				CSLogger.log(" currentPage : " + currentPage);
				// The range starts at CurCount; for page 2 after a full first page this is 10 to
				// 19.
				int start = CurCount;
				int end = currentPage * 10;
				generalErrorMessage = "";
				
				// Pages before the last load exactly ten photos and advance CurCount; the last
				// page below leaves CurCount unchanged.
				if (totalPages > currentPage) {

					CSLogger.log(" 111 start : " + start + " end : " + end);
					for (int i = start; i < end; i++) {
						if ((!isCancelled())) {
							generalErrorMessage = putPhotoCache(i);
							CurCount++;
							CSLogger.log(" 111 CurCount: " + CurCount);
						} else {
							break;
						}
					}
				} else if (totalPages == currentPage) {

					start = CurCount;
					// On the last page end is the count still to load, not an index. With 23
					// photos, CurCount is 20 and end is 3, so the final branch runs i from 20 and
					// stops at the i == totalPhotos check after index 22.
					end = totalPhotos - CurCount;
					// Single-page album: start is 0 and end is totalPhotos, so indices 0 to
					// totalPhotos - 1 load.
					if (totalPhotos <= 10) {
						for (int i = start; i < end; i++) {
							if ((!isCancelled())) {
								if (i == totalPhotos) {
									CSLogger.log("break  i ");
									break;
								}
								generalErrorMessage = putPhotoCache(i);
							} else {
								break;
							}
						}
					} else if (start == end) {
						// Reached when CurCount equals the remaining count, e.g. 20 photos with
						// CurCount 10 gives end 10; i runs 10 to 19 and stops when it reaches
						// totalPhotos.
						for (int i = start; i >= end ; i++) {
							
							if ((!isCancelled())) {
								if (i == totalPhotos) {
									CSLogger.log("break  i ");
									break;
								}
								generalErrorMessage = putPhotoCache(i);
							} else {
								break;
							}
						}
					}else{
						// Here i starts above end and only the i == totalPhotos check ends the
						// loop, as in the 23-photo example.
						for(int i=start; i > end ; i++){
							if ((!isCancelled())) {
								if (i == totalPhotos) {
									CSLogger.log("break  i ");
									break;
								}
								generalErrorMessage = putPhotoCache(i);
							} else {
								break;
							}
						}
						
					}
					

				}
		
			return generalErrorMessage;
		}

		@Override
		protected void onPostExecute(String result) {
			
			// Only a successful page clears the task reference and replays one queued click; after
			// an error the reference stays set and later clicks are queued.
			if (result.equals("")) {
				if(totalPages > currentPage){
					morePhotos_btn.setEnabled(true);
				}else{
					morePhotos_btn.setEnabled(false);
					// No pages remain, so the button's layout is hidden rather than only disabled.
					more_btn_view.setVisibility(View.GONE);
				}
				setProgressBarIndeterminateVisibility(false);
				csShowGPlusPhotoTask = null;
				CSLogger.log("aaaaaaaaaaaaaaaaaaaaaaaaaaaa taskQueue taskQueue : "+taskQueue.size());
				// One queued click is consumed per finished page; callAsynctTask then sees a null
				// task and starts the next page.
				if (taskQueue.size() > 0) {
					taskQueue.remove(0);
					//getTheNextTaskToRun
					callAsynctTask();
				}

			} else {
				if(!isBackPressed){
					displayAlertDialog(result);
				}
			}
		}
	}
	
	/**
	 * Called on the worker thread with an index below totalPhotos; returns an error message when
	 * the thumbnail cannot be cached, otherwise the current generalErrorMessage.
	 */
	private String putPhotoCache(final int i){
		
		// This runs off the UI thread, so photo i joins the grid's list on the UI thread, which
		// reads that list. It joins whether or not its thumbnail is then cached.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tempgPlusPhotoGridList.add(gPlusPhotoGridList.get(i));
				csGPlusAlbumAdapter.notifyDataSetChanged();
			}
		});
		
		try {
			CSLogger.log("111 temppicasaPhotoGridList.get(i).getThumbnailImageUrl() : "+gPlusPhotoGridList.get(i).toString());
			CSPhotoCache.cacheThumanailPhoto(gPlusAlbumName, gPlusPhotoGridList.get(i).toString(), 
					CSPhotoShareConstants.gplus_album_thumnail_image_cache_path);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e1) {
			// File-not-found and IO failures return at once and skip the second refresh; a
			// malformed URL or an interruption is only logged and loading goes on.
			generalErrorMessage = (String) getApplicationContext()
					.getText(
						R.string.CS_STRING_PHOTOSHARE_DOWNLOAD_IMAGE_ERROR_FILE_NOT_FOUND_MESSAGE);
			return generalErrorMessage;
		} catch (IOException e1) {
			generalErrorMessage = (String) getApplicationContext()
					.getText(
						R.string.CS_STRING_PRINTJINNI_NO_INTERNET_CONNCETION_MESSAGE);
			return generalErrorMessage;
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// Refreshes again once the thumbnail is in the cache, so getView can now read its bitmap.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				csGPlusAlbumAdapter.notifyDataSetChanged();
				
			}
		});
		
		return generalErrorMessage;
		
	}
	
	/**
	 * Grid adapter which is used to load the grid view with the images.
	 *
	 */
	private class CSGPlusAlbumAdapter extends BaseAdapter {
		
		/**
		 * getCount - Implemented method which returns the count of the images.
		 */
		@Override
		public int getCount() {
			// Counts only the photos appended so far, not the whole album.
			return tempgPlusPhotoGridList.size();
		}
		/**
		 * getItem - Implemented method which returns the required image.
		 */
		@Override
		public Object getItem(int position) {
			return tempgPlusPhotoGridList.get(position);
		}
		/**
		 * getItemId- Implemented method which returns the selected id.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * getView-Implemented method which gets the view displayed.
		 */
		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Reuses a recycled cell when the grid supplies one and inflates a new one only
			// otherwise.
			if (view == null) {
				LayoutInflater layoutInflater = ((LayoutInflater) parent.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE));
				view = layoutInflater.inflate(R.layout.sn_image_grid_item, null);
			}
			ImageView view1 =(ImageView) view.findViewById(R.id.ImageViewItem);
			if (tempgPlusPhotoGridList.size() > 0) {
				try {
					// Reads the thumbnail from the album's cache folder; errors are logged and the
					// cell keeps whatever image it had.
					Bitmap bitmap = CSPhotoCache.GetCachedPhoto(tempgPlusPhotoGridList.get(position).toString(), gPlusAlbumName, 
							CSPhotoShareConstants.gplus_album_thumnail_image_cache_path);
					if (CSMediator.isGCPSupported()) {
						// ThumbnailUtils scales and centre-crops to 96 by 96; the other branch
						// builds the scaled bitmap from the cached file instead.
						bitmap = ThumbnailUtils.extractThumbnail(bitmap, 96, 96);
					} else {
						File imagefile = CSPhotoCache.getFiletoSample(tempgPlusPhotoGridList.get(position).toString(), gPlusAlbumName, 
								CSPhotoShareConstants.gplus_album_thumnail_image_cache_path);
						bitmap = CSPhotoCache.getThumnailBitmapScale(imagefile);
					}
					view1.setImageBitmap(bitmap);
					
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
	 * CSImagePreviewDownloadTask - an AsyncTask that runs on a background thread to
	 * download the full size photo and show preview of the photo.
	 */
	private class CSImagePreviewDownloadTask extends AsyncTask<String, String, String> {
		String photoURL;
		Context imgcontext;
		/**
		 * Records the URL in tempphotoURL so back or logout can delete this image from the cache.
		 */
		CSImagePreviewDownloadTask(String photourl,Context context){
			photoURL = photourl;
			imgcontext = context;
			tempphotoURL = photourl;
		
		}
		@Override
		protected void onPreExecute() {
			setProgressBarIndeterminateVisibility(true);
		}
		@Override
		protected String doInBackground(String... params) {
					try {
						
						CSLogger.log("aaaaaaaaaa in gplus  photoURL :  " + photoURL);
						// A cached full image is reused; otherwise it is downloaded into the
						// shared full-image cache folder.
						boolean isCached = CSPhotoCache.isImageCached(photoURL, CSPhotoShareConstants.gplus_album_image_cache_path);
						CSLogger.log("isCached :" + isCached);
						generalErrorMessage =  "";
						if (isCached) {
							finalImagePath = CSPhotoCache.getImageCachedpath(photoURL, CSPhotoShareConstants.gplus_album_image_cache_path);
								
						} else {
								finalImagePath = CSPhotoCache.downloadImage(photoURL, CSPhotoShareConstants.gplus_album_image_cache_path);
						}
						// The download returns the text "No Image" when there is no image, which
						// is reported like a missing file.
						if (finalImagePath.equals("No Image")) {
							generalErrorMessage = (String) getApplicationContext()
								.getText(
									R.string.CS_STRING_PHOTOSHARE_DOWNLOAD_IMAGE_ERROR_FILE_NOT_FOUND_MESSAGE);
								return generalErrorMessage;
						}
					} catch (FileNotFoundException e) {
						generalErrorMessage = (String) getApplicationContext()
							.getText(
								R.string.CS_STRING_PHOTOSHARE_DOWNLOAD_IMAGE_ERROR_FILE_NOT_FOUND_MESSAGE);
							return generalErrorMessage;
					} catch (IOException e) {
						generalErrorMessage = (String) getApplicationContext()
							.getText(
								R.string.CS_STRING_PRINTJINNI_NO_INTERNET_CONNCETION_MESSAGE);
							return generalErrorMessage;
					} catch (Exception e) {
						generalErrorMessage = (String) getApplicationContext()
							.getText(R.string.CS_STRING_PRINTJINNI_SDCARD_LOW_MEMORY_MESSAGE);
							return generalErrorMessage;
					}
			return finalImagePath;
		}

		@Override
		protected void onPostExecute(String finalOriginalImagePath) {
			CSLogger.log("finalImagePath : onPostExecute " + finalImagePath);
			// Success means the result is the path itself; an error returns a message, which
			// differs from finalImagePath even when an earlier run left a path there.
			if (!finalImagePath.equals("") && finalOriginalImagePath.equals(finalImagePath)) {
				// CSProcessInputAndProgressScreen's static download list, job status and preview
				// flag are reset for this one image before the preview opens.
				CSProcessInputAndProgressScreen._downloadImagesPathVector = new Vector<String>();
				CSProcessInputAndProgressScreen._downloadImagesPathVector.add(finalImagePath);
			
				if (!isBackPressed) {
					if(CSProcessInputAndProgressScreen._downloadImagesPathVector.size() >= 1){
					CSProcessInputAndProgressScreen._csJobStatus = new CSJobStatus();
					CSProcessInputAndProgressScreen._csJobStatus.setAll();
					CSProcessInputAndProgressScreen._isPreviewInitiated = true;
					Intent intent = new Intent(imgcontext,
							CSImagePreviewScreen.class);
					intent.putExtra("fileParams", getFileParams());
					intent.putExtra("ImageName",
							gPlusPhotoName);
					// Request code 100 is the one finished in onActivityResult.
					startActivityForResult(intent, 100);
					}
				}
				setProgressBarIndeterminateVisibility(false);
			} else {
				setProgressBarIndeterminateVisibility(false);
				// The grid is re-enabled only on failure; after a successful launch it waits for
				// onActivityResult.
				gPlusPhotolistDisplay.setEnabled(true);
				if (!isBackPressed) {
					// A missing file gets the yes/no dialog, which keeps the grid open; other
					// errors use displayAlertDialog, whose OK finishes the activity.
					if(finalOriginalImagePath.equals(getText(R.string.CS_STRING_PHOTOSHARE_DOWNLOAD_IMAGE_ERROR_FILE_NOT_FOUND_MESSAGE).toString())){
						photoDownloadErrorAlert(finalOriginalImagePath);	
					}else{
						displayAlertDialog(finalOriginalImagePath);
					}
				}
			}
		}
	}
	
	/**
	 * Method that fetches the file bundle parameters.
	 * @return Bundle Bundle
	 */
	private Bundle getFileParams() {
		
		Bundle fileParams = new Bundle();

		// Reads finalImagePath, so it gives the right path only after the preview task has set it.
		fileParams.putString("filePath", finalImagePath);
		fileParams.putString("fileName", "");
		fileParams.putString("fileSource", "android_SN");
		fileParams.putString("mimeType", "image/jpg");

		return fileParams;
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		CSLogger.log("picasa album list  onActivityResult " + resultCode);
		// A cancelled preview brings the user back to the grid; RESULT_OK is forwarded to the
		// caller and this screen closes. Other result codes leave the grid as it is.
		if (resultCode == Activity.RESULT_CANCELED) {
			gPlusPhotolistDisplay.setEnabled(true);
			setResult(resultCode,data);
			finishActivity(100);
		} else if (resultCode == Activity.RESULT_OK) {
			gPlusPhotolistDisplay.setEnabled(true);
	
			setResult(resultCode,data);
			finish();
		}
	}
	
	/**
	 * Class which implements the button click listeners and called on button
	 * clicks of the PhotoDownloadError error message alert dialog
	 */
	private class PhotoDownloadError implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
	
			CSLogger.log("DeleteCacheListener which "+which);
			
			// Both buttons do the same thing: they only dismiss the dialog.
			if (which == DialogInterface.BUTTON_POSITIVE) {
					dialog.dismiss(); 
				}
				if(which == DialogInterface.BUTTON_NEGATIVE){
				
				dialog.dismiss();
			}
		}
		@Override
		public void onCancel(DialogInterface dialog) {
			dialog.dismiss();
		}
	
	}
	
	/**
	 * displayAlertDialog - Displays the AlertDialog with the error message and
	 * OK button.
	 */
	private void displayAlertDialog(String msg) {

		// Used for page-load errors, the no-network case and preview errors other than a missing
		// file; pressing OK closes this screen.
		new CSAlertDialog(
			CSGPlusAlbumGridView.this)
			.setTitle(
				getText(R.string.CS_STRING_PRINTJINNI_TITLE))
			.setMessage(
				msg)
			.setPositiveButton(
				(String) getText(R.string.CS_STRING_DIALOG_OK_BUTTON_TEXT),
				errorMessagealertDialogListener)
			.setOnCancelListener(errorMessagealertDialogListener).create().show();
	}

	/**
	 * Class which implements button click listener for each button of the AlertDialog.
	 */
	private class ErrorMessagealertDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
		
		/**
		 * OK closes the dialog and finishes the activity, ending the grid.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
	
			dialog.dismiss();
			finish();
		}
		
		/**
		 * Cancelling with back only closes the dialog, which Android dismisses on its own, so the
		 * grid stays open.
		 */
		@Override
		public void onCancel(DialogInterface dialog) {
	
		}
	}
}
