package com.pi.app.print;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pi.core.CSPrinterInfo;

/**
 * A screen with no layout that passes the printer from its extras to print settings and relays the
 * result back.
 */
public class CSNavigateToPrintSettingsScreen extends Activity {
	
	private String _docTitle;
	String imageName;
	private String mimeType = "";
	private String fileSource = "";
	
	@Override
   	public void onStart() {
   		super.onStart();
   	}
	
	/*
	 * This method will be called when the screen created.
	 */
	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);		
		   		
		// The extras must hold a serializable CSPRINTERINFO.
		CSPrinterInfo _csPrinterInfo = (CSPrinterInfo) this.getIntent().getExtras().getSerializable("CSPRINTERINFO");			
			
		final Intent settingsItent = new Intent(this, CSPrintSettingsScreen.class);
		settingsItent.putExtra("CSPRINTERINFO", _csPrinterInfo);		
			
		// The mime type is always image/jpg, whatever the caller sent.
		settingsItent.putExtra("mimeType", "image/jpg");
		startActivityForResult(settingsItent, 100);		
		}
	
	
	/**
	 * This method is used to set required code and resultcode to open new screen
	 */
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Request 2 is the progress screen launched below; its result goes straight back up.
		if (requestCode == 2) {
		  setResult(resultCode, data);
		  finish();
		} else if (resultCode == Activity.RESULT_CANCELED ) {
			setResult(resultCode, data);
			this.finish();
		} else if(resultCode == Activity.RESULT_OK ){
			if("android_SN".equalsIgnoreCase("android_SN")){
				data.setClass(this,CSProcessInputAndProgressScreen.class );
				data.putExtra("SNCode", 555);
				data.putExtra("skipQuickPrint", 0);
				startActivityForResult(data, 2);
			} else {
				setResult(resultCode, data);
				this.finish();
			}	
		} 
	}
	 
	 @Override
	    protected void onDestroy() { 
	    	super.onDestroy();
	    }
	 
	
}
