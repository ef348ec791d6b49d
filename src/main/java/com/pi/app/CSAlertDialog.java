/*
 * Wraps an AlertDialog around an inflated custom layout and presents it through DialogInterface.
 * Each setter writes into that layout and returns the wrapper, so calls can be chained, and
 * create() returns the same object. Call show() last, after the negative button text is set,
 * because show() hides the negative button when its text is empty.
 */
package com.pi.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pi.app.print.R;

public class CSAlertDialog implements DialogInterface
{
	AlertDialog alertDialog;
	View generalAlertdialog;
	
	public CSAlertDialog(Context context)
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		generalAlertdialog = inflater.inflate(R.layout.general_alert_dialog, null);
		alertDialog = new AlertDialog.Builder(context).setTitle(context.getText(R.string.CS_STRING_PRINTJINNI_TITLE)).setView(generalAlertdialog).create();
		alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.background_dark);
		
		// The constructor always selects the two-button layout, so both btnOk and btnNo are there
		// for the button setters to fill.
		View view1 = generalAlertdialog.findViewById(R.id.singleButtonLayout);
		View view2 = generalAlertdialog.findViewById(R.id.twoButtonLayout);
		view1.setVisibility(View.GONE);
		view2.setVisibility(View.VISIBLE);
		
	}
	
	public CSAlertDialog setTitle(CharSequence text) {
		alertDialog.setTitle(text);
		return this;
	}
	
	public CSAlertDialog setMessage (CharSequence text) {
		TextView textview = (TextView) generalAlertdialog.findViewById(R.id.textview1);
		textview.setText(text);
		textview.setGravity(Gravity.CENTER);
		return this;
	}
	
	public CSAlertDialog setPositiveButton(String text, final OnClickListener listener) {
		Button yesButton = (Button) generalAlertdialog.findViewById(R.id.btnOk);
		yesButton.setText(text);
		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener receives the wrapper, not the inner AlertDialog. A plain view click
				// does not close the dialog, so the listener must call dismiss() or cancel()
				// itself.
				listener.onClick(CSAlertDialog.this, DialogInterface.BUTTON_POSITIVE);
			}
		});
		return this;
	}
	
	public CSAlertDialog setNegativeButton(String text, final OnClickListener listener) {
		Button noButton = (Button) generalAlertdialog.findViewById(R.id.btnNo);
		noButton.setText(text);
		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(CSAlertDialog.this, DialogInterface.BUTTON_NEGATIVE);
			}
		});
		return this;
	}
	
	public CSAlertDialog setOnCancelListener(OnCancelListener listener) {
		alertDialog.setOnCancelListener(listener);
		return this;
	}
	
	public CSAlertDialog create() {
		return this;
	}

	@Override
	public void cancel() {
		alertDialog.cancel();
	}

	public AlertDialog show() {
		Button noButton = (Button) generalAlertdialog.findViewById(R.id.btnNo);
		// An empty negative label is how a one-button alert is made: setNegativeButton("", ...) or
		// never setting it leaves only OK visible, provided the layout's default text is empty.
		if(noButton.getText().equals("")){
			noButton.setVisibility(View.GONE);
		}else{
			noButton.setVisibility(View.VISIBLE);
		}
		alertDialog.show();
		return alertDialog;
	}
	
	@Override
	public void dismiss() {
		alertDialog.dismiss();
	}
}
