/*
 * Shows the onboarding pages in Cordova's web view and lets the page end onboarding from script.
 * The page file is chosen by screen size class. The page's call to exitPage through myJSInterface2
 * clears the ON_BOARDING preference and closes the activity.
 */
package com.pi.app.print.onboarding;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pi.core.CSMediator;

import org.apache.cordova.CordovaActivity;

/**
 * Onboarding screen shown in a Cordova web view.
 */

public class CSCordovaActivity extends CordovaActivity {
	
	int count = 0;
	WebView webView;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// init builds appView, which must exist before its engine's view is read below; the cast
		// needs that view to be a WebView.
		super.init();	
		
		final View view = appView.getEngine().getView();
		
		webView = (WebView) view;
		
		// Normal-size screens get index2, all others index3
		launchUrl = "file:///android_asset/www/index2.html";
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			launchUrl = "file:///android_asset/www/index2.html";
		} else {
			launchUrl = "file:///android_asset/www/index3.html";
		}
		

		webView.loadUrl(launchUrl);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.addJavascriptInterface(new Screen2JSInterface(), "myJSInterface2");

	}
	
	public class Screen2JSInterface {

		public Screen2JSInterface() {
			Log.i(TAG, "constructor of jsinterface");
		}

		@JavascriptInterface
		public void exitPage() {
			
			Log.i(TAG, "exitPage called" );
			
			SharedPreferences settings = CSMediator.getSharedPreferences();
			SharedPreferences.Editor editor = settings.edit();			
			editor.putBoolean("ON_BOARDING", false);			
			// commit writes synchronously before finish, so ON_BOARDING is already stored as false
			// when the activity closes.
			editor.commit();    
			
			finish();
			
		}

	}

	@Override
	public void onBackPressed() {
		// Back closes the screen without changing ON_BOARDING, unlike exitPage.
		finish();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
