/*
 * Shows an about screen with a message text and two buttons: one opens CSViewEulaScreen for a
 * result, the other hands a privacy-policy web address to the system for viewing. Its results are
 * passed back to this screen's caller: OK also closes this screen, while a cancel only records the
 * result and leaves it open.
 */
package com.pi.app.print;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class CSPrintJinniAboutScreen extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about_screen);
		this.setTitle(this.getText(R.string.CS_STRING_PRINTJINNI_TITLE_HOME));
		
		final TextView app_version_text = (TextView) findViewById(R.id.about_txt1);
		app_version_text.setText(this.getText(R.string.CS_STRING_PRINTJINNI_ABOUT_MESSAGE1));
		
		final Button eula_btn = (Button)findViewById(R.id.about_screen_btn);
		eula_btn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				Intent intent = new Intent(CSPrintJinniAboutScreen.this, CSViewEulaScreen.class);
				// onActivityResult never checks request code 105, so only the result code decides
				// what happens.
				startActivityForResult(intent, 105);				
			}
		});	
		
		final Button privacy_btn = (Button)findViewById(R.id.privacy_screen_btn);
		privacy_btn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				Intent helpintent = new Intent(Intent.ACTION_VIEW); 
				// The intent names no component, so the system picks a browser or viewer for the
				// address.
				helpintent.setData(Uri.parse("http://www.printvendor.example/privacy-policy.html"));
				startActivity(helpintent);			
			}
		});
	}
	
	
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (resultCode == Activity.RESULT_CANCELED ) {
		
			setResult(resultCode, data);
			
		} else if(resultCode == Activity.RESULT_OK ){
			
			setResult(resultCode, data);		
			finish();
		} 
	}
	
	 public void onBackPressed() {
	        super.onBackPressed();
	        setResult(Activity.RESULT_OK);
	        finish();
	    }
	
}
