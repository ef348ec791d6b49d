/*
 * Shows an alert dialog with one button that closes it, built from a shared layout. The latest
 * dialog and its message are kept in static fields. singleButtonAlertDialog uses those fields to
 * report which message is on screen right now.
 */
package com.pi.app.print.gcp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pi.app.print.R;

public class CSGCPCommonAlertDialog {
	/**
	 * Each showDialog call overwrites these fields, so only the most recent dialog is tracked.
	 */
	static AlertDialog single_button_alertdailog;

	static String Message;

	public static void showDialog(Context context, String message,
			String leftbttonname, String rightbuttonname) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService
				(Activity.LAYOUT_INFLATER_SERVICE);
		View generalAlertdialog = inflater.inflate(R.layout.gcp_general_alert_dialog,null);
        single_button_alertdailog = (AlertDialog) new AlertDialog.Builder(context)
                .setTitle(context.getText(R.string.CS_STRING_PRINTJINNI_TITLE))
                .setView(generalAlertdialog).create();
		// The click listener captures this final local, so the button dismisses its own dialog
		// even after a later call replaces the static field.
		final AlertDialog thisDialog = single_button_alertdailog;
		Message = message;
		
		View singleButtonLayout          = generalAlertdialog.findViewById(R.id.singleButtonLayout);
		View twobuttonLayout             = generalAlertdialog.findViewById(R.id.twoButtonLayout);
		// Both button layouts are hidden first, then only the single-button layout is made visible
		// again.
		singleButtonLayout .setVisibility(View.GONE);
		twobuttonLayout.setVisibility(View.GONE);
		singleButtonLayout.setVisibility(View.VISIBLE);
		
		Button singlebuttonok = (Button)generalAlertdialog.findViewById(R.id.singlebuttonok);
		// The single button shows the leftbttonname text.
		singlebuttonok.setText(leftbttonname);
		singlebuttonok.setOnClickListener(new View.OnClickListener()
				
				{
					@Override
				public void onClick(View v) 
				{
					// This dismisses the dialog that owns this button.
					thisDialog.dismiss();
					
				}
				
				
				});
		
		
		 TextView tv = (TextView)generalAlertdialog.findViewById(R.id.textview1);
		 tv.setText(message);
		 tv.setGravity(Gravity.CENTER);
		 single_button_alertdailog.show();
		
	}
	
	/**
	 * Returns "" when no dialog has been shown or the latest one is no longer showing.
	 */
	public static String singleButtonAlertDialog()
	{
		if((single_button_alertdailog!=null) && (single_button_alertdailog.isShowing()))
		{
			return Message;
		}
		else
		{
			return "";
		}
	}

}
