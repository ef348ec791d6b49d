/*
 * Hosts a Cordova web view that shows the bundled www/index.html and exposes a JavaScript bridge
 * named "myJSInterface2". The page calls exitPage to set the "ON_BOARDING" preference to false and
 * close the activity.
 */
package com.pi.app.print;

import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pi.core.CSMediator;

import org.apache.cordova.CordovaActivity;

public class TestCordovaActivity extends CordovaActivity {

    WebView webView;
    int count = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run first so that appView exists when its view is fetched below.
        super.init();
        this.webView = (WebView) appView.getEngine().getView();
        launchUrl = "file:///android_asset/www/index.html";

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

            Log.i(TAG, "exitPage called");
            // commit writes synchronously, so the flag is stored before the activity finishes.
            CSMediator.getSharedPreferences().edit().putBoolean("ON_BOARDING", false).commit();
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // Back closes the activity directly instead of calling the Cordova superclass.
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
