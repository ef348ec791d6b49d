/*
 * Shows a fixed layout titled "Other apps" in code, and on back press reports an OK result to the
 * caller before finishing.
 */
package com.pi.app.print;

import android.app.Activity;
import android.os.Bundle;

public class CSOtherApps extends Activity {
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 
		       super.onCreate(savedInstanceState);
		       setContentView(R.layout.other_apps_screens);
		       this.setTitle("Other apps");
		   }
	 @Override
		public void onBackPressed() {
	        super.onBackPressed();
	        setResult(Activity.RESULT_OK);
	        finish();
			
		}
	 
}
