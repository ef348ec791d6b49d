/*
 * Shows the bundled EULA in a WebView on a screen without a title bar. onCreate reads the raw
 * resource line by line, runs it through CSUIUtils.verifyStringformatting, loads it as HTML and
 * hides the bottom bar. A RESULT_OK from a child activity is passed up and closes this screen.
 */
package com.pi.app.print;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.pi.app.common.CSUIUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CSViewEulaScreen extends Activity{
	private View _previewBottombar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView( R.layout.eula_screen);
		WebView eulaWebView = ( WebView)findViewById(R.id.WebView01);
		// If the resource cannot be read the text is empty, so the page loads blank instead of
		// failing.
		CharSequence eulaText = getEULAContents( this, R.raw.eula);
		String eula = CSUIUtils.verifyStringformatting(eulaText.toString());
		eulaWebView.loadData(eula, "text/html", "utf-8");
		// Starts the page at 80 percent zoom.
		eulaWebView.setInitialScale(80);

		/* Hide bottom layout */
		_previewBottombar = findViewById(R.id.relativelayout2);
		_previewBottombar.setVisibility(View.GONE);

	}

	private static CharSequence  getEULAContents( Context context, int resourceId) {
		CharSequence eulaText = "";
		BufferedReader inputReader = null;

		try {
		    inputReader = new BufferedReader( new InputStreamReader( context.getResources().openRawResource( resourceId)));
		    String line;
		    StringBuilder buffer = new StringBuilder();

		    while(( line = inputReader.readLine()) != null) {
		    	// readLine strips line endings, so each line gets '\n' back and the text always
		    	// ends with a newline.
		    	buffer.append( line).append( '\n');
		    }
		    eulaText =  buffer;
		} catch (IOException e) {
		    eulaText = "";
		} finally {
		    if(inputReader != null) {
			    try {
				    inputReader.close();
			    } catch (IOException e1) {
					e1.printStackTrace();
			    }
		    }
		}
		return eulaText;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		if(resultCode == RESULT_OK)
		{
			setResult(resultCode, intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		finish();
	}
}
