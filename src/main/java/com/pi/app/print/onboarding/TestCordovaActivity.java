package com.pi.app.print.onboarding;

import android.content.SharedPreferences;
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

public class TestCordovaActivity extends CordovaActivity {
	
	int count = 0;
	WebView webView;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		super.init();	
		
		final View view = appView.getEngine().getView();
		
		webView = (WebView) view;
		
		// Always index.html, whatever the screen size.
		launchUrl = "file:///android_asset/www/index.html";
		

		webView.getSettings().setJavaScriptEnabled(true);

		// Page script reaches exitPage() through the name myJSInterface2. The interface is added
		// before the load, as a page only sees interfaces added before it loads.
		webView.addJavascriptInterface(new Screen2JSInterface(), "myJSInterface2");
		webView.loadUrl(launchUrl);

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
			// commit() stores the flag synchronously before finish().
			editor.putBoolean("ON_BOARDING", false);			
			editor.commit();    
			
			finish();
			
		}

	}

	/**
	 * Back exits without clearing ON_BOARDING.
	 */
	@Override
	public void onBackPressed() {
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
