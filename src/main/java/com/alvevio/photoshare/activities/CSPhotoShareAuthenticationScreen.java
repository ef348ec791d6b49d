/*
 * Shows a sign-in web page in a WebView and returns the verifier code from the page that follows.
 * The intent action picks the flow: "PICASA_WEB", "GPLUS_WEB", or any other action, which is
 * treated as Flickr. Each flow loads its URL from a different extra, and cookies are cleared
 * first. CSWebViewClient watches each finished page for a localhost redirect, takes the text after
 * the last "=" as the verifier, and finishes with RESULT_OK and an intent naming the album list
 * class. Pressing back finishes with result code 1000 instead.
 */
package com.alvevio.photoshare.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvevio.photoshare.utils.CSLogger;
import com.pi.app.print.R;

public class CSPhotoShareAuthenticationScreen extends Activity {

	private WebView photosharewebview;
	/**
	 * Set from the intent action in onCreate and read again in onBackPressed to choose which album
	 * list class to name.
	 */
	String typeOfWebRequest;
	boolean isFirst = false;
	private boolean isGplus = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.ps_webpage);
		setProgressBarIndeterminateVisibility(true);
		/* Get the Launch intent */
		Bundle bundle = getIntent().getExtras();
		photosharewebview = (WebView) findViewById(R.id.webpage_view);
		photosharewebview.getSettings().setJavaScriptEnabled(true);

		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		// Clears stored cookies so the page opens with no saved session.
		cookieManager.removeAllCookie();

		photosharewebview.setWebViewClient(new CSWebViewClient());
		CSLogger.log("WebView");
		CSLogger.log("WebView" + getIntent().getAction());
		typeOfWebRequest = getIntent().getAction();
		
		// The launching intent must carry an action and extras, or getAction().equals or
		// bundle.getString throws a NullPointerException.
		if (getIntent().getAction().equals("PICASA_WEB")) {
			CSLogger.log("Picasa web loading....");
			photosharewebview.loadUrl(bundle.getString("PICASA_WEB_URL"));
		} else if (getIntent().getAction().equals("GPLUS_WEB")) {
			CSPhotoShareAuthenticationScreen.this.setTitle("Google+");
			CSLogger.log("Gplus web loading....");
			isGplus = true;
			photosharewebview.loadUrl(bundle.getString("GPLUS_WEB_URL"));
			
		} else {
			CSPhotoShareAuthenticationScreen.this.setTitle("Flickr");
			photosharewebview.loadUrl(bundle.getString("URL"));
		}
	}

	 @Override
	 public void onBackPressed() {
		  // Every branch returns the same result code, 1000, and differs only in the class set on
		  // the intent.
		  if(typeOfWebRequest.equals("PICASA_WEB")){
			  Intent intent = new Intent();
			  intent.setClass(this, CSPicasaAlbumsList.class); 
			  CSPhotoShareAuthenticationScreen.this.setResult(1000,intent);
			  CSPhotoShareAuthenticationScreen.this.finish();
		  }
		  else if(typeOfWebRequest.equals("GPLUS_WEB")){
			  Intent intent = new Intent();
			  intent.setClass(this, CSGPlusAlbumList.class); 
			  CSPhotoShareAuthenticationScreen.this.setResult(1000,intent);
			  CSPhotoShareAuthenticationScreen.this.finish();
		  }
		  else{
			  	Intent intent = new Intent();
			  	intent.setClass(this, CSFlickrAlbumlist.class); 
			  	CSPhotoShareAuthenticationScreen.this.setResult(1000,intent);
			  	CSPhotoShareAuthenticationScreen.this.finish();
					 
		  }

	 }



	private class CSWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			CSLogger.log("########### onPageStarted url " + url);
			CSPhotoShareAuthenticationScreen.this.setProgressBarIndeterminateVisibility(true);
		}

		/**
		 * Loads each new URL in this same WebView. This keeps the redirect inside the view, where
		 * onPageFinished can inspect it.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			String oauth_verifier = "";
			String oauth_Verifier = "";
			CSLogger.log("########### onPageFinished " + url);
			CSPhotoShareAuthenticationScreen.this.setProgressBarIndeterminateVisibility(false);

			if (url.startsWith("https://localhost")) {
				CSLogger.log("** CSFlickrWebview onPageFinished");

				if (url.contains("oauth_verifier")) {
					int index = url.lastIndexOf("=");
					oauth_verifier = url.substring(index + 1);
				}	

				Intent intent = new Intent();
				intent.setClass(CSPhotoShareAuthenticationScreen.this,
						CSFlickrAlbumlist.class);
				intent.putExtra("oauth_verifier", oauth_verifier);
				CSPhotoShareAuthenticationScreen.this.setResult(Activity.RESULT_OK,
						intent);
				CSPhotoShareAuthenticationScreen.this.finish();
			} else if (url.startsWith("http://localhost/?code=") && !isGplus) {

					int index = url.lastIndexOf("=");
					oauth_Verifier = url.substring(index + 1);
					CSLogger.log(" Picasa AccessToken received");
					if(oauth_Verifier != null){
						Intent intent = new Intent();
						intent.setClass(CSPhotoShareAuthenticationScreen.this,
								CSPicasaAlbumsList.class);
						intent.putExtra("oauth_Verifier", oauth_Verifier);
						CSPhotoShareAuthenticationScreen.this.setResult(Activity.RESULT_OK,
								intent);
						CSPhotoShareAuthenticationScreen.this.finish();
					}
			}else if (url.startsWith("http://localhost/?code=") && isGplus) {
				
				// Same extraction as the Picasa branch above, but the result names
				// CSGPlusAlbumList so the caller can tell the two flows apart.
				int index = url.lastIndexOf("=");
				oauth_Verifier = url.substring(index + 1);
				CSLogger.log(" gplus AccessToken received");
				if(oauth_Verifier != null){
					Intent intent = new Intent();
					intent.setClass(CSPhotoShareAuthenticationScreen.this,
							CSGPlusAlbumList.class);
					intent.putExtra("oauth_Verifier", oauth_Verifier);
					CSPhotoShareAuthenticationScreen.this.setResult(Activity.RESULT_OK,
							intent);
					CSPhotoShareAuthenticationScreen.this.finish();
				}
			}
		}
	}

}
