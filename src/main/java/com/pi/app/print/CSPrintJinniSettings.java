/*
 * Keeps an analytics opt-out choice in one checkbox. onCreate loads the saved boolean into the
 * checkbox. Each click copies the checkbox state into the GoogleAnalytics app opt-out flag and
 * writes it back under the same preference key. The next onCreate therefore shows the last choice.
 */
package com.pi.app.print;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.google.android.gms.analytics.GoogleAnalytics;

public class CSPrintJinniSettings extends Activity implements View.OnClickListener 
{
	/**
	 * Static, so every instance of this screen shares it; it is reassigned from the same named
	 * preference file in onCreate and again on each click.
	 */
	private static SharedPreferences _printJinniSharedPreferences = null;
	private CheckBox AnalyticsCheck;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.analytics_settings_screen);
        setTitle( getText(R.string.CS_STRING_PRINTJINNI_HOME_SCREEN_TITTLE_ANALYTICS));
        
        AnalyticsCheck = (CheckBox)findViewById(R.id.AnalyticsCheck);
        AnalyticsCheck.setOnClickListener(this);
        
        _printJinniSharedPreferences = getSharedPreferences("0x2d84b47281c0ef9bL", 0);
		if(null != _printJinniSharedPreferences)
		{
	        GoogleAnalytics ga = GoogleAnalytics.getInstance(this);

			ga.getAppOptOut();
			// A missing key reads as false, so on first launch the box starts unchecked and
			// opt-out is not shown as set.
			Boolean Check = _printJinniSharedPreferences.getBoolean("Checked_Analytics", false);
			AnalyticsCheck.setChecked(Check);
			
		}
		       		
	}
		
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.AnalyticsCheck:				
					// By the time onClick runs, the checkbox has already toggled itself, so
					// isChecked() is the new state: checked means opt-out true and a stored true,
					// unchecked means opt-out false and a stored false.
					if(AnalyticsCheck.isChecked())
					{
					
						AnalyticsCheck.setChecked(true);
						
						GoogleAnalytics.getInstance(this).setAppOptOut(true);						
						GoogleAnalytics.getInstance(this).getAppOptOut();
			
						_printJinniSharedPreferences = getSharedPreferences("0x2d84b47281c0ef9bL", 0);
						_printJinniSharedPreferences.edit().putBoolean("Checked_Analytics", true).commit();
					
					}
					else
					{											
						
						AnalyticsCheck.setChecked(false);
					
						GoogleAnalytics.getInstance(this).setAppOptOut(false);
						GoogleAnalytics.getInstance(this).getAppOptOut();
						
						_printJinniSharedPreferences = getSharedPreferences("0x2d84b47281c0ef9bL", 0);
						_printJinniSharedPreferences.edit().putBoolean("Checked_Analytics", false).commit();
							
					}
				
			break;
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		
		// -1 is the value of Activity.RESULT_OK.
		setResult(-1);
		finish();
		
			
	}   
	
}
