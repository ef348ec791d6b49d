/*
 * Shows a full-screen splash layout for about 1.5 seconds, then finishes with RESULT_OK. If the
 * launching intent carries the skipSplashScreen extra, it finishes at once without setting a
 * result.
 */
package com.pi.app.screens;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.pi.app.print.R;

public class CSSplashScreen extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent().hasExtra("skipSplashScreen")) {
			finish();
		}else{
			// This must run before setContentView, because Android rejects window feature requests
			// once content has been set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	                                                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        setContentView(R.layout.splash_screen);
			
			new MySleepTask().execute();
		}
    }

    private class MySleepTask extends AsyncTask<Void,Void,Void> {
      @Override
      protected Void doInBackground(Void... arg0) {
        try {
          // The sleep runs off the UI thread; an interrupt just ends the wait early.
          Thread.sleep(1500,0);
        } catch (InterruptedException e) {
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        setResult(RESULT_OK);
        finish();
      }
    }	
}
