/*
 * Collects an email address and registers the app with a subscription service. onCreate gets the
 * subscriptions manager from the mediator, then lays out the screen and prefills any stored email.
 * startRegisteration hides the keyboard and checks the address, then asks for confirmation in a
 * dialog. Confirming stores the email, starts CSSubscriptionService with the action "REGISTER APP"
 * and shows a cancelable progress dialog. eventhandler runs startRegisteration directly for code
 * 1; for code 0 it needs a mobile network first and otherwise closes the app.
 */
package com.pi.app.print;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pi.app.common.CSUIUtils;
import com.pi.app.common.CSWiFiUtils;
import com.pi.core.CSMediator;
import com.pi.core.CSSubscriptionsManager;
import com.pi.sdk.subscription.CSSubscriptionService;

public class CSRegistrationScreen  extends FragmentActivity implements View.OnClickListener{

	private EditText _emailEditText;
	private static SharedPreferences _printJinniSharedPreferences;
	private View _enterPINview;
	private boolean _isAppStartedFromAppLauncher;

	Spinner spinnerOsversions;
	public ProgressDialog _progressDialog;
	private CSWiFiUtils csWiFiUtils;
	
	CSMediator mediator;
	CSSubscriptionsManager subscriptionsManager;
	CSRegistrationUpdateReceiver registrationDataUpdateReceiver; 

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// The subscriptions manager must be set before displayRegistrationScreen, because that
		// method reads the stored email and PIN from it.
		mediator = CSMediator.getInstance( this );
		subscriptionsManager = mediator.getSubscriptionsManager( this );
		
		// Android requires window features to be requested before setContentView adds the content,
		// so this call must come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		displayRegistrationScreen();
		
	}

	private void displayRegistrationScreen(){

		setContentView(R.layout.registration_screen);
		
		// The launcher flag defaults to false when the extra is absent.
		_isAppStartedFromAppLauncher = getIntent().getBooleanExtra("IsAppStartedFromAppLauncher", false);

		_enterPINview =  findViewById(R.id.pinLinearLayout2);
		_enterPINview.setVisibility(View.GONE);
		
		_emailEditText = (EditText)findViewById(R.id.emailEditText);
		Button _emailRegisterbutton = (Button)findViewById(R.id.registerbtn);
		_emailRegisterbutton.setOnClickListener(this);

	
		_emailEditText.setFocusable(true);

		// The field is prefilled only when an email is stored; otherwise it keeps its layout text.
		String emailString = subscriptionsManager.getBaseRegistrationEmail();

		if (emailString != null){
			_emailEditText.setText(emailString);
		}


		
		subscriptionsManager.getBaseRegistrationPIN();

	}


	public void onClick(View v) {
		
		v.getId();
		
	}

	public void startRegisteration() {
			
		InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE); 
		// getCurrentFocus() returns null when no view has focus, so this call expects a focused
		// view in the window.
		inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		String emailaddress = _emailEditText.getText().toString();

		// An empty field shows the same toast as an invalid address.
		if(emailaddress!=null && !emailaddress.equals("") && emailaddress.length()> 0 )
		{
			if(isValidEmailAddress(emailaddress))
				showConfirmationDialog(R.id.registerbtn);
			else
			{

				CSUIUtils.showToastMessage(this, (String)getText(R.string.CS_STRING_REG_SCREEN_NOT_VALID_EMAIL_ADDRESS_TOAST));
			}

		}
		

		else
		{
			CSUIUtils.showToastMessage(this, (String)getText(R.string.CS_STRING_REG_SCREEN_NOT_VALID_EMAIL_ADDRESS_TOAST));
		}

	}

	private boolean isValidEmailAddress(String emailaddress) {


		if (emailaddress.indexOf('@') > 0 && emailaddress.indexOf('.') > 0)
			return true;
		else
			return false;

	}

	public void onBackPressed() {

		finish();

	}

	/**
	 * buttonId chooses both the message and the action on "yes". Only R.id.registerbtn leads to
	 * registration; any other id shows the limited-use message and finishes the activity on "yes".
	 */
	private void showConfirmationDialog(final int buttonId) {

		LayoutInflater inflater =(LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

		final View generalAlertdialog = inflater.inflate(R.layout.general_alert_dialog, null);

		final AlertDialog alertdailog =  new AlertDialog.Builder(this).setTitle(getText(R.string.CS_STRING_PRINTJINNI_TITLE)).setView(generalAlertdialog).create();
		
		View _singleButtonView = generalAlertdialog.findViewById(R.id.singleButtonLayout);
		View _twoButtonView = generalAlertdialog.findViewById(R.id.twoButtonLayout);
		// The shared alert layout holds both a one-button and a two-button row, and this dialog
		// shows only the two-button one.
		_singleButtonView.setVisibility(View.GONE);
		_twoButtonView.setVisibility(View.VISIBLE);


		Button yesButton = (Button)generalAlertdialog.findViewById(R.id.btnOk);
		yesButton.setText((String)getText(R.string.CS_STRING_DIALOG_YES_BUTTON_TEXT));
		yesButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				alertdailog.dismiss();
				if (buttonId == R.id.registerbtn)
				{
					// The email is read from the field again at confirmation time and saved before
					// the service is started.
					subscriptionsManager.setBaseRegistrationEmail(CSRegistrationScreen.this,_emailEditText.getText().toString());
					Intent subscribeIntent = new Intent(CSRegistrationScreen.this, CSSubscriptionService.class);
					subscribeIntent.setAction("REGISTER APP");
					startService(subscribeIntent);

					// Pressing back on the progress dialog dismisses only the dialog; the activity
					// and the started service are left running.
					_progressDialog = new ProgressDialog(CSRegistrationScreen.this)
					{
						public void onBackPressed() 
						{
							 _progressDialog.dismiss();
						}
				
					};

					_progressDialog.setTitle((String)getText(R.string.CS_STRING_PRINTJINNI_TITLE));
					_progressDialog.setMessage((String)getText(R.string.CS_STRING_REG_SCREEN_REGISTERING_APP_PROGRESS_DIALOG_MESSAGE));
					_progressDialog.setCancelable(true);
					_progressDialog.show();

		
				}
				else
				{
					finish();
				}


			}
		});

		Button noButton = (Button)generalAlertdialog.findViewById(R.id.btnNo);
		noButton.setText((String)getText(R.string.CS_STRING_DIALOG_NO_BUTTON_TEXT));
		noButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Cancelling leaves the screen open with the entered email unchanged.
				alertdailog.cancel();
			}
		});

		TextView  messageView= (TextView) generalAlertdialog.findViewById(R.id.textview1);
		
		if (buttonId == R.id.registerbtn){
			// The entered email appears in quotes on its own line between the two confirmation
			// message parts.
			messageView.setText((String)getText(R.string.CS_STRING_REG_SCREEN_REGISTRATION_CONFIRM_DIALOG_MESSAGE1)+"\n\""+_emailEditText.getText().toString()+"\"\n"+(String)getText(R.string.CS_STRING_REG_SCREEN_REGISTRATION_CONFIRM_DIALOG_MESSAGE2));
			}
		else
			messageView.setText((String)getText(R.string.CS_STRING_REG_SCREEN_LIMITED_USE_CONFIRM_DIALOG_MESSAGE));

		messageView.setGravity(Gravity.CENTER);
		alertdailog .show();
	}

	private Handler eventhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// The Wi-Fi helper is created on the first message and then reused.
			if(csWiFiUtils == null)
			{
				csWiFiUtils = new CSWiFiUtils();
			}
			
			if (msg != null)
				switch (msg.what) {
				
				case 0:
					
					// Code 0 proceeds only if a "Mobile" network is available; otherwise the whole
					// app is closed instead of this screen.
					if(csWiFiUtils.isNetworkAvailable(CSRegistrationScreen.this, "Mobile"))
					{
						startRegisteration();
					}
					else
					{
						CSUIUtils.closeApp(CSRegistrationScreen.this);
					}				
					break;
					
					
				case 1:				
					startRegisteration();				
					break;
				}

		}
	};


	private class CSRegistrationUpdateReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(intent.getAction().equals("BASE REGISTRATION END")){
				
			}

		}			
	}

}
