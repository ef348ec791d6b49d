/*
 * Runs a registration screen where the user signs up with a typed email address or with a Facebook
 * or Google+ identity, and hands that identity to CSSubscriptionService through an intent. Button
 * clicks first run CSWiFiUtils network checks; when those fail, an alert reports back through a
 * Handler that can resume the flow. A confirmation dialog then starts the service, and the result
 * arrives as a broadcast caught by the inner receiver registered in onResume. That broadcast
 * either finishes the activity or reveals a four-character PIN field, and a matching PIN completes
 * registration. The methods share a SharedPreferences file opened under a fixed name (country,
 * stored social ids, return flags), the static id fields, and the progress dialogs, which a dialog
 * method must create before the registration call shows them.
 */
package com.pi.app.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.pi.app.common.CSUIUtils;
import com.pi.app.common.CSWiFiUtils;
import com.pi.app.print.CSAnalyticsCall.TrackerName;
import com.pi.core.CSMediator;
import com.pi.core.CSSubscriptionsManager;
import com.pi.sdk.discovery.CSNetworkDevicesInterface;
import com.pi.sdk.subscription.CSSubscriptionService;

import java.util.Arrays;

/**
 * Acts as its own click, spinner-selection, Google connection and people-result listener, so one
 * instance receives every callback the flows below rely on.
 */
public class CSMainRegistrationScreen extends Activity implements ConnectionCallbacks, OnConnectionFailedListener,
        ResultCallback<People.LoadPeopleResult>, OnClickListener, AdapterView.OnItemSelectedListener {
    /* RequestCode for sign-in */
    private static final int RC_SIGN_IN = 0;

    SignInButton Sign;
    private static final String TAG = "MyActivity";
    /**
     * Shared by the email and social flows: showPjConfirmationDialog, ShowCountryDialog and
     * showConfirmationDialog each replace it, and completeRegistration and the receiver dismiss
     * whichever instance is current.
     */
    public ProgressDialog _progressDialog = null;
    private static final int REGISTRATION_RETURN = 1;
    private View _snView;
    Button snbutton;
    CSRegistrationUpdateReceiver registrationDataUpdateReceiver;
    private EditText _emailEditText;
    CSSubscriptionsManager subscriptionsManager;
    private CSMediator mediator;
    private View _enterPINview;
    private CSWiFiUtils csWiFiUtils;
    public View myLayout;

    private UiLifecycleHelper uiHelper;
    Spinner PrintJinniCountryList;
    /**
     * Static and reopened by name before almost every use, so each method reads the same file no
     * matter which method last assigned the field.
     */
    private static SharedPreferences _printJinniSharedPreferences = null;

    /**
     * Kept true only around the CSMediator.getInstance call in onItemSelected and reset to false
     * straight after it.
     */
    public static boolean RememberEU = false;
    private View _limitedUseview;

    /**
     * Gates onItemSelected, so selections made while this stays false store nothing and open no
     * dialog.
     */
    private boolean isSpinnerTouched = false;

    /**
     * Used when the Facebook session closes: on message 0 it reruns the "Mobile" check and closes
     * the app if that fails; when the check passes, or for any other message, it does nothing.
     */
    private Handler eventhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (csWiFiUtils == null) {
                csWiFiUtils = new CSWiFiUtils();
            }
            if (msg == null) {
                return;
            }
            switch (msg.what) {

            case 0:
                if (csWiFiUtils.isNetworkAvailable(CSMainRegistrationScreen.this, "Mobile")) {
                } else {
                    CSUIUtils.closeApp(CSMainRegistrationScreen.this);
                }
                break;

            }
        }
    };
    // for printJinni
    private Handler PjEventhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (csWiFiUtils == null) {
                csWiFiUtils = new CSWiFiUtils();
            }
            if (msg == null) {
                return;
            }
            // Message 0 reruns the "Mobile" check before starting email registration and closes
            // the app if it fails; message 1 starts registration without checking again.
            switch (msg.what) {

            case 0:
                if (csWiFiUtils.isNetworkAvailable(CSMainRegistrationScreen.this, "Mobile")) {
                    startRegisteration();

                } else {
                    CSUIUtils.closeApp(CSMainRegistrationScreen.this);
                }
                break;
            case 1:
                startRegisteration();
                break;

            }
        }
    };

    /**
     * Built in onCreate, connected in onStart and disconnected in onStop. A connection that
     * succeeds at any point leads to onConnected, which stores the Google id and opens the
     * confirmation dialog.
     */
    private GoogleApiClient mGoogleApiClient;

    /* Is there a ConnectionResult resolution in progress? */
    private boolean mIntentInProgress;

    /* Track whether the sign-in button has been clicked so that we know to resolve
     * all issues preventing sign-in without waiting.
     */
    private boolean mSignInClicked;

    /* Store the connection result from onConnectionFailed callbacks so that we can
     * resolve them when the user clicks sign-in.
     */
    private ConnectionResult mConnectionResult;
    LoginButton BtnFbButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_registration);
        // Records a screen view for the registration page once per onCreate.
        Tracker t = ((CSAnalyticsCall) getApplication()).getTracker(TrackerName.APP_TRACKER);
        t.setScreenName("Registration Page");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        mediator = CSMediator.getInstance(this);
        subscriptionsManager = mediator.getSubscriptionsManager(this);
        _enterPINview = findViewById(R.id.pinLinearLayout);
        _snView = findViewById(R.id.pj_registration_layout);

        // The email form and the PIN entry start hidden; the email layout is shown by the
        // socialNetwork button and the PIN area by showEnterPINView.
        _snView.setVisibility(View.GONE);
        _enterPINview.setVisibility(View.GONE);
        // Passed to both button helpers below; neither of them writes it to its button.
        String buttonText = "Log in with Google";

        /*
         * To connect With Facebook
         */
        BtnFbButton = (LoginButton) findViewById(R.id.BtnFbButton);
        setfbButtonText(BtnFbButton, buttonText);
        BtnFbButton.setOnClickListener(this);
        // Only the public profile is requested, which is enough for the me-request in
        // onSessionStateChange to read the user id and link.
        BtnFbButton.setReadPermissions(Arrays.asList("public_profile"));

        /*
         * Connect with Google
         */
        Sign = (SignInButton) findViewById(R.id.BtnGoogleButton);
        setGooglePlusButtonText(Sign, buttonText);
        Sign.setOnClickListener(this);

        _emailEditText = (EditText) findViewById(R.id.emailEditText);
        Button _emailRegisterbutton = (Button) findViewById(R.id.registerbtn);
        _emailRegisterbutton.setOnClickListener(this);
        // The helper forwards session changes to callback, and so to onSessionStateChange. It must
        // receive onCreate here and the later lifecycle calls forwarded below for the session to
        // track this activity.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);

        /* Initialize the GoogleApiClient with access to the Plus API. */
        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN).build();

        // A stored PIN means a registration request already returned a PIN, so the PIN field is
        // shown at once and the user can finish without registering again.
        String registerationCode = subscriptionsManager.getBaseRegistrationPIN();
        if (registerationCode != null) {
            showEnterPINView();
        }
        // Prefills the last email saved by showPjConfirmationDialog or RegistrationWithFbOrGoogle;
        // after a social registration this is the synthetic id-based address.
        String emailString = subscriptionsManager.getBaseRegistrationEmail();
        if (emailString != null) {
            _emailEditText.setText(emailString);
        }
        // This button only reveals the email layout; the email registration itself starts from
        // registerbtn.
        snbutton = (Button) findViewById(R.id.socialNetwork);
        snbutton.setOnClickListener(this);
        snbutton.setBackgroundResource(R.drawable.email_logo);
    }

    /**
     * Gives the Facebook button a logo background and clears all four compound drawables, leaving
     * the logo as the only visible artwork.
     */
    private void setfbButtonText(LoginButton btnFbButton, String buttonText) {
        btnFbButton.setBackgroundResource(R.drawable.fb_logo);
        btnFbButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    /**
     * Walks the sign-in button's children and changes only the first TextView found: its text is
     * blanked and its background set to the logo, and the loop stops there.
     */
    public void setGooglePlusButtonText(SignInButton signInButton, String buttonText) {
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);

            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText("");
                tv.setBackgroundResource(R.drawable.google_plus_logo);
                return;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting on every start means an account the user already chose earlier can reach
        // onConnected without a fresh button click.
        mGoogleApiClient.connect();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Even setSelection on the same position can fire this callback again, so the flag is what
        // keeps programmatic selections from repeating the writes below.
        if (isSpinnerTouched) {

            PrintJinniCountryList.setSelection(position);
            String SelectedCountry = (String) PrintJinniCountryList.getSelectedItem();
            // Setting preference for last Country index....
            CSMainRegistrationScreen._printJinniSharedPreferences = CSMainRegistrationScreen.this.getSharedPreferences(
                    "0x2d84b47281c0ef9bL", 0);
            // Each put is committed on its own editor, so the country name and its index are
            // written as two separate commits.
            _printJinniSharedPreferences.edit().putString("SELECTED_COUNTRY", SelectedCountry).commit();
            _printJinniSharedPreferences.edit().putInt("lastCountryIndex", PrintJinniCountryList.getSelectedItemPosition()).commit();

            // checks if Selected Country is in EuCountrylist or not
            String[] EuCountryList = getResources().getStringArray(R.array.Eucountry_arrays);
            // Membership in the Eucountry_arrays resource decides the two flags, written to both
            // this file and the mediator's preferences. For example, a country found in the array
            // writes REMEMBER_EU_COUNTRY and COUNTRYTYPE as true.
            if (Arrays.asList(EuCountryList).contains(SelectedCountry)) {
                _printJinniSharedPreferences.edit().putBoolean("REMEMBER_EU_COUNTRY", true).commit();
                CSMediator.getSharedPreferences().edit().putBoolean("COUNTRYTYPE", true).commit();

                // getInstance is called with the flag raised in both branches, so whatever it
                // reads, it sees true only during this call.
                RememberEU = true;
                mediator = CSMediator.getInstance(this);
                RememberEU = false;
            } else {

                _printJinniSharedPreferences.edit().putBoolean("REMEMBER_EU_COUNTRY", false).commit();
                CSMediator.getSharedPreferences().edit().putBoolean("COUNTRYTYPE", false).commit();
                RememberEU = true;
                mediator = CSMediator.getInstance(this);
                RememberEU = false;
            }
            // Ids left here by a No answer in a confirmation dialog let a country choice reopen
            // that dialog for the same account.
            String googleId = _printJinniSharedPreferences.getString("google_id", null);
            String facebookId = _printJinniSharedPreferences.getString("facebook_id", null);
            String SELECTED_COUNTRY = _printJinniSharedPreferences.getString("SELECTED_COUNTRY", "Select");
            // Reads the country back from preferences rather than using SelectedCountry, so the
            // value passed on is what was actually committed, defaulting to "Select".
            CSNetworkDevicesInterface.setSelectedCountry(this, SELECTED_COUNTRY);
            Boolean pj_return = _printJinniSharedPreferences.getBoolean("pj_return", false);
            _printJinniSharedPreferences.getBoolean("limitedUse_return", false);

            // Google is checked before Facebook, and both before the email return flag. With both
            // ids stored, only the Google dialog appears.
            if (googleId != null) {
                System.out.println("google id" + googleId);

                showConfirmationDialog(googleId, SELECTED_COUNTRY, getText(R.string.CS_STRING_GOOGLE_PLUS_LOGIN_MESSAGE));
            } else if (facebookId != null) {
                System.out.println("fb id" + facebookId);

                showConfirmationDialog(facebookId, SELECTED_COUNTRY, getText(R.string.CS_STRING_FACEBOOK_LOGIN_MESSAGE));
            } else if (pj_return) {
                System.out.println("pj id");

                showPjConfirmationDialog(SELECTED_COUNTRY);
            }

        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Used for both social flows: the Facebook branch creates it, the Google branch replaces it,
     * and googleRegistration, onSessionStateChange and onConnected show or dismiss the current
     * instance.
     */
    public ProgressDialog _GoogleProgressDialog = null;
    public Session fbSession = null;
    public SessionState fbState = null;
    public Exception fbException = null;

    @Override
    public void onClick(View view) {
        // Every branch sends an analytics screen view named after the button before doing its own
        // work.
        switch (view.getId()) {
        case R.id.BtnFbButton:

            // Pressing back during the Facebook wait logs the session out and closes the dialog; a
            // touch outside the dialog does not cancel it.
            _GoogleProgressDialog = new ProgressDialog(this) {
                @Override
                public void onBackPressed() {
                    callFacebookLogout(CSMainRegistrationScreen.this);

                    _GoogleProgressDialog.dismiss();
                }
            };
            _GoogleProgressDialog.setTitle((String) getText(R.string.CS_STRING_PRINTJINNI_TITLE));
            _GoogleProgressDialog.setMessage((String) getText(R.string.CS_STRING_REG_SCREEN_REGISTERING_APP_PROGRESS_DIALOG_MESSAGE_FB));
            _GoogleProgressDialog.setCancelable(true);
            _GoogleProgressDialog.setCanceledOnTouchOutside(false);

            // The dialog stays up until onSessionStateChange dismisses it, after the user id
            // arrives or after the session closes.
            _GoogleProgressDialog.show();

            Tracker t = ((CSAnalyticsCall) getApplication()).getTracker(TrackerName.APP_TRACKER);
            t.setScreenName("FacebookLoginButton");
            t.send(new HitBuilders.ScreenViewBuilder().build());

            break;

        case R.id.BtnGoogleButton:
            Tracker g = ((CSAnalyticsCall) getApplication()).getTracker(TrackerName.APP_TRACKER);
            g.setScreenName("GoogleLoginButton");
            g.send(new HitBuilders.ScreenViewBuilder().build());
            // Back during the Google wait clears the default account and disconnects when
            // connected, so the next attempt can pick an account again.
            _GoogleProgressDialog = new ProgressDialog(this) {
                @Override
                public void onBackPressed() {
                    if (mGoogleApiClient.isConnected()) {
                        Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                        mGoogleApiClient.disconnect();
                    }
                    _GoogleProgressDialog.dismiss();
                }
            };
            _GoogleProgressDialog.setTitle((String) getText(R.string.CS_STRING_PRINTJINNI_TITLE));
            _GoogleProgressDialog.setMessage((String) getText(R.string.CS_STRING_REG_SCREEN_REGISTERING_APP_PROGRESS_DIALOG_MESSAGE_FB));
            _GoogleProgressDialog.setCancelable(true);
            _GoogleProgressDialog.setCanceledOnTouchOutside(false);

            // In both branches googleRegistration runs only when the "wifi" check passes;
            // otherwise an alert whose text depends on the "Mobile" result reports to
            // googleWifiEventhandler.
            csWiFiUtils = new CSWiFiUtils();

            if (csWiFiUtils.isNetworkAvailable(this, "Mobile")) {
                if (csWiFiUtils.isNetworkAvailable(this, "wifi")) {
                    googleRegistration();
                } else {
                    // Need Wifi access to proceed further
                    csWiFiUtils.showNetworkAlertDialog(this,
                            (String) getText(R.string.CS_STRING_PRINTJINNI_INTERNET_WIFI_CHECK_DIALOG1), googleWifiEventhandler);
                }

            } else {
                if (csWiFiUtils.isNetworkAvailable(this, "wifi")) {
                    googleRegistration();
                } else {
                    // Do You want to Enable Wifi
                    csWiFiUtils.showNetworkAlertDialog(this,
                            (String) getText(R.string.CS_STRING_PRINTJINNI_INTERNET_WIFI_CHECK_DIALOG2), googleWifiEventhandler);
                }
            }

            break;
        case R.id.socialNetwork:
            Tracker p = ((CSAnalyticsCall) getApplication()).getTracker(TrackerName.APP_TRACKER);
            p.setScreenName("PrintJinniLoginButton");
            p.send(new HitBuilders.ScreenViewBuilder().build());
            // Only reveals the email form; nothing is sent until registerbtn is pressed.
            _snView.setVisibility(View.VISIBLE);
            break;

        case R.id.registerbtn:
            Tracker i = ((CSAnalyticsCall) getApplication()).getTracker(TrackerName.APP_TRACKER);
            i.setScreenName("PiRegisterButton");
            i.send(new HitBuilders.ScreenViewBuilder().build());

            // Same two-level network check as the Google branch, but the follow-up goes to
            // PjEventhandler, which can call startRegisteration.
            _emailEditText.setFocusable(true);
            csWiFiUtils = new CSWiFiUtils();

            if (csWiFiUtils.isNetworkAvailable(this, "Mobile")) {
                if (csWiFiUtils.isNetworkAvailable(this, "wifi")) {
                    startRegisteration();
                } else {
                    // Need Wifi access to proceed further
                    csWiFiUtils.showNetworkAlertDialog(this,
                            (String) getText(R.string.CS_STRING_PRINTJINNI_INTERNET_WIFI_CHECK_DIALOG1), PjEventhandler);
                }

            } else {
                if (csWiFiUtils.isNetworkAvailable(this, "wifi")) {
                    startRegisteration();
                } else {
                    // Do You want to Enable Wifi
                    csWiFiUtils.showNetworkAlertDialog(this,
                            (String) getText(R.string.CS_STRING_PRINTJINNI_INTERNET_WIFI_CHECK_DIALOG2), PjEventhandler);
                }
            }
            break;

        }

    }

    /**
     * Follow-up for the Google network alert: on message 0 it starts Google sign-in if the
     * "Mobile" check now passes and closes the app otherwise.
     */
    private Handler googleWifiEventhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (csWiFiUtils == null) {
                csWiFiUtils = new CSWiFiUtils();
            }
            if (msg == null) {
                return;
            }
            switch (msg.what) {
            case 0:
                if (csWiFiUtils.isNetworkAvailable(CSMainRegistrationScreen.this, "Mobile")) {
                    googleRegistration();
                } else {
                    CSUIUtils.closeApp(CSMainRegistrationScreen.this);
                }

                break;
            }
        }
    };

    /**
     * Confirmation for email registration. It saves the typed email first so that the message
     * below, which reads the email back from the subscriptions manager, shows what the user typed.
     */
    private void showPjConfirmationDialog(String Country) {

        _printJinniSharedPreferences = getSharedPreferences("0x2d84b47281c0ef9bL", 0);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View generalAlertdialog = inflater.inflate(R.layout.general_alert_dialog, null);
        final AlertDialog alertdailog = new AlertDialog.Builder(this).setTitle(getText(R.string.CS_STRING_PRINTJINNI_TITLE))
                .setView(generalAlertdialog).create();
        View _singleButtonView = generalAlertdialog.findViewById(R.id.singleButtonLayout);
        View _twoButtonView = generalAlertdialog.findViewById(R.id.twoButtonLayout);

        _singleButtonView.setVisibility(View.GONE);
        _twoButtonView.setVisibility(View.VISIBLE);
        // Saving before the dialog opens means the stored email is already updated even if the
        // user answers No.
        subscriptionsManager.setBaseRegistrationEmail(this, _emailEditText.getText().toString());

        Button yesButton = (Button) generalAlertdialog.findViewById(R.id.btnOk);
        // Yes
        yesButton.setText((String) getText(R.string.CS_STRING_DIALOG_YES_BUTTON_TEXT));
        // Yes saves the email again, starts the service with "REGISTER APP" and shows a progress
        // dialog; the receiver later calls completeRegistration when "BASE REGISTRATION END"
        // arrives.
        yesButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                alertdailog.dismiss();

                subscriptionsManager.setBaseRegistrationEmail(CSMainRegistrationScreen.this, _emailEditText.getText().toString());

                // The action string must match the service's handler exactly, since the service is
                // told what to do only by this action.
                Intent intent = new Intent(CSMainRegistrationScreen.this, CSSubscriptionService.class);
                intent.setAction("REGISTER APP");
                startService(intent);
                // Back only closes the waiting dialog; the service request already sent is not
                // withdrawn.
                _progressDialog = new ProgressDialog(CSMainRegistrationScreen.this) {
                    @Override
                    public void onBackPressed() {
                        _progressDialog.dismiss();
                    }
                };
                _progressDialog.setTitle((String) getText(R.string.CS_STRING_PRINTJINNI_TITLE));
                _progressDialog.setMessage((String) getText(R.string.CS_STRING_REG_SCREEN_REGISTERING_APP_PROGRESS_DIALOG_MESSAGE));
                _progressDialog.setCancelable(true);

                _progressDialog.show();

            }
        });
        // No
        Button noButton = (Button) generalAlertdialog.findViewById(R.id.btnNo);
        noButton.setText((String) getText(R.string.CS_STRING_DIALOG_NO_BUTTON_TEXT));
        // No signs Google out if connected, clears both stored social ids and sets pj_return, so a
        // later country choice in onItemSelected reopens this email dialog.
        noButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mGoogleApiClient.isConnected()) {
                    Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                    mGoogleApiClient.disconnect();
                }
                CSMainRegistrationScreen._printJinniSharedPreferences = CSMainRegistrationScreen.this.getSharedPreferences(
                        "0x2d84b47281c0ef9bL", 0);
                CSMainRegistrationScreen._printJinniSharedPreferences.edit().putString("facebook_id", null).commit();
                CSMainRegistrationScreen._printJinniSharedPreferences.edit().putString("google_id", null).commit();
                CSMainRegistrationScreen._printJinniSharedPreferences.edit().putBoolean("pj_return", true).commit();

                alertdailog.cancel();

            }
        });

        TextView messageView = (TextView) generalAlertdialog.findViewById(R.id.textview1);
        // Reloads the saved email into the field so the quoted address in the message is exactly
        // the stored one.
        String emailString = subscriptionsManager.getBaseRegistrationEmail();
        if (emailString != null) {
            _emailEditText.setText(emailString);
        }
        messageView.setText((String) getText(R.string.CS_STRING_REG_SCREEN_REGISTRATION_CONFIRM_DIALOG_MESSAGE1) + "\n" + "\""
                + _emailEditText.getText().toString() + "\"" + "\n"
                + (String) getText(R.string.CS_STRING_REG_SCREEN_REGISTRATION_CONFIRM_DIALOG_MESSAGE2));
        messageView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);

        alertdailog.show();

    }

    // For GooglePlusLogin

    private void googleRegistration() {

        // Uses the dialog made by the Google click branch, so this method relies on that branch
        // having run first, including when called later from googleWifiEventhandler.
        _GoogleProgressDialog.show();

        // When Play Services report a problem, the platform error dialog is shown with request
        // code 10 and the waiting dialog is closed, but the method still goes on to connect below.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
        if (status == ConnectionResult.SUCCESS) {
            System.out.println("Google Play Services are available");
        } else {
            System.out.println("Google Play Services are not available");
            int requestCode = 10;
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
            dialog.show();

            _GoogleProgressDialog.dismiss();

        }

        // Marking the click makes onConnectionFailed keep resolving errors; resolveSignInError
        // acts at once only if a failed result is already stored.
        if (!mGoogleApiClient.isConnected())
        {
            System.out.println("NOT CONNECTED");
            mSignInClicked = true;
            new resolveSignInError().execute();
        }

        // Called even when already connected, in which case the Google client treats it as having
        // nothing to do.
        mGoogleApiClient.connect();

    }

    /*
     * FacebookLogin
     */

    private void onSessionStateChange(Session session, SessionState state, Exception exception) {

        // An opened session triggers a me-request whose callback runs after the user data returns;
        // a closed one resets the authentication flag and reruns the network checks.
        if (state.isOpened()) {

            Request.newMeRequest(session, new Request.GraphUserCallback() {

                @Override
                public void onCompleted(GraphUser user, Response response) {
                    if (user != null) {
                        // Stored in the static field, so the id stays readable after this callback
                        // returns.
                        facebook_id = user.getId();
                        String UserLink = user.getLink();

                        System.out.println("facebook user link=" + UserLink);

                        System.out.println(facebook_id);

                        if (facebook_id != null) {

                            _printJinniSharedPreferences = CSMainRegistrationScreen.this.getSharedPreferences(
                                    "0x2d84b47281c0ef9bL", 0);
                            // Setting googlePlus to false makes later steps treat the id as a
                            // Facebook one, such as the "@facebook.in" email in
                            // RegistrationWithFbOrGoogle.
                            _printJinniSharedPreferences.edit().putBoolean("googlePlus", false).commit();
                            String SELECTED_COUNTRY = _printJinniSharedPreferences.getString("SELECTED_COUNTRY", "Select");
                            Boolean facebook_authentication = _printJinniSharedPreferences.getBoolean("facebook_authentication", false);

                            // The flag lets repeated opened-state callbacks show the confirmation
                            // only once; it goes back to false only when the session closes.
                            if (!facebook_authentication) {
                                _printJinniSharedPreferences.edit().putBoolean("facebook_authentication", true).commit();
                                _GoogleProgressDialog.dismiss();
                                showConfirmationDialog(facebook_id, SELECTED_COUNTRY,
                                        getText(R.string.CS_STRING_FACEBOOK_LOGIN_MESSAGE));

                            }

                        }

                    }
                }
            }).executeAsync();

        } else if (state.isClosed()) {

            // Clearing the flag on close lets the next successful login show the confirmation
            // again.
            _printJinniSharedPreferences = getSharedPreferences("0x2d84b47281c0ef9bL", 0);
            _printJinniSharedPreferences.edit().putBoolean("facebook_authentication", false).commit();
            _GoogleProgressDialog.dismiss();

            // Only warns when "wifi" is down; with wifi up nothing further happens after the
            // close.
            csWiFiUtils = new CSWiFiUtils();

            if (csWiFiUtils.isNetworkAvailable(this, "Mobile")) {
                if (!csWiFiUtils.isNetworkAvailable(this, "wifi")) {
                    // Need Wifi access to proceed further
                    csWiFiUtils.showNetworkAlertDialog(this,
                            (String) getText(R.string.CS_STRING_PRINTJINNI_INTERNET_WIFI_CHECK_DIALOG1), eventhandler);
                }

            } else {
                if (!csWiFiUtils.isNetworkAvailable(this, "wifi")) {
                    // Do You want to Enable Wifi
                    csWiFiUtils.showNetworkAlertDialog(this,
                            (String) getText(R.string.CS_STRING_PRINTJINNI_INTERNET_WIFI_CHECK_DIALOG2), eventhandler);
                }
            }

        }

    }

    /**
     * Single-button notice about the country. The flag decides what the OK button stores: 0 sets
     * the limited-use return, 2 sets the email return, and any other value keeps the given user id
     * for the social account in use.
     */
    protected void ShowCountryDialog(final int flag, final String userid) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View generalAlertdialog = inflater.inflate(R.layout.general_alert_dialog, null);
        final AlertDialog alertdailog = new AlertDialog.Builder(this).setTitle(getText(R.string.CS_STRING_PRINTJINNI_TITLE))
                .setView(generalAlertdialog).create();
        // Any dismissal, including the cancel done by OK, signs Google out, so no path leaves the
        // account connected.
        alertdailog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mGoogleApiClient.isConnected()) {
                    Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                    mGoogleApiClient.disconnect();
                }

            }

        });

        // Replaces the shared progress dialog with one whose back press does nothing; it is not
        // shown here.
        _progressDialog = new ProgressDialog(this) {
            @Override
            public void onBackPressed() {
            }
        };
        View _singleButtonView = generalAlertdialog.findViewById(R.id.singleButtonLayout);
        View _twoButtonView = generalAlertdialog.findViewById(R.id.twoButtonLayout);

        _singleButtonView.setVisibility(View.VISIBLE);
        _twoButtonView.setVisibility(View.GONE);

        Button yesButton = (Button) generalAlertdialog.findViewById(R.id.singlebuttonok);
        // Ok
        yesButton.setText((String) getText(R.string.CS_STRING_DIALOG_OK_BUTTON_TEXT));
        yesButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Flag 0 sets limitedUse_return, clears both ids and turns pj_return off, so
                // onItemSelected opens no dialog after a country choice.
                if (flag == 0) {
                    _printJinniSharedPreferences = CSMainRegistrationScreen.this.getSharedPreferences(
                            "0x2d84b47281c0ef9bL", 0);
                    _printJinniSharedPreferences.edit().putBoolean("limitedUse_return", true).commit();
                    _printJinniSharedPreferences.edit().putString("facebook_id", null).commit();
                    _printJinniSharedPreferences.edit().putString("google_id", null).commit();
                    _printJinniSharedPreferences.edit().putBoolean("pj_return", false).commit();
                    alertdailog.cancel();

                } else if (flag == 2) {
                    // Flag 2 clears both ids and sets pj_return, so the next country choice opens
                    // the email confirmation.
                    _printJinniSharedPreferences = CSMainRegistrationScreen.this.getSharedPreferences(
                            "0x2d84b47281c0ef9bL", 0);
                    _printJinniSharedPreferences.edit().putString("facebook_id", null).commit();
                    _printJinniSharedPreferences.edit().putString("google_id", null).commit();
                    _printJinniSharedPreferences.edit().putBoolean("pj_return", true).commit();
                    alertdailog.cancel();
                } else {

                    // Any other flag signs out of both services and stores userid under the key
                    // matching the googlePlus flag, for example the Google key when the last
                    // sign-in was Google.
                    if (mGoogleApiClient.isConnected()) {
                        Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                        mGoogleApiClient.disconnect();
                    }
                    callFacebookLogout(CSMainRegistrationScreen.this);
                    _printJinniSharedPreferences = CSMainRegistrationScreen.this.getSharedPreferences(
                            "0x2d84b47281c0ef9bL", 0);
                    Boolean google_userid_flag = _printJinniSharedPreferences.getBoolean("googlePlus", false);

                    if (google_userid_flag) {

                        _printJinniSharedPreferences.edit().putString("google_id", userid).commit();
                        _printJinniSharedPreferences.edit().putString("facebook_id", null).commit();

                    } else {

                        _printJinniSharedPreferences.edit().putString("facebook_id", userid).commit();
                        _printJinniSharedPreferences.edit().putString("google_id", null).commit();

                    }

                    alertdailog.cancel();

                }
            }
        });

        TextView messageView = (TextView) generalAlertdialog.findViewById(R.id.textview1);
        messageView.setText((String) getText(R.string.CS_STRING_REG_SCREEN_COUNTRY_FAILD_TOAST));
        messageView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);

        alertdailog.show();

    }

    // to start registration
    private void startRegisteration() {
        // To hide the keyboard
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // only when a view has focus
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // An empty field fails the first checks, so isValidEmailAddress sees only non-empty text;
        // any failure shows a toast and opens no dialog.
        String emailaddress = _emailEditText.getText().toString();
        // validates the email address for valid type....
        if ((emailaddress == null) || emailaddress.equals("") || (emailaddress.length() <= 0) || !isValidEmailAddress(emailaddress)) {

            CSUIUtils.showToastMessage(CSMainRegistrationScreen.this,
                    (String) getText(R.string.CS_STRING_REG_SCREEN_NOT_VALID_EMAIL_ADDRESS_TOAST));

        } else {

            // The country defaults to "Select" when none has been stored.
            _printJinniSharedPreferences = getSharedPreferences("0x2d84b47281c0ef9bL", 0);
            String SELECTED_COUNTRY = _printJinniSharedPreferences.getString("SELECTED_COUNTRY", "Select");

            showPjConfirmationDialog(SELECTED_COUNTRY);

        }
    }

    private boolean isValidEmailAddress(String emailAddress) {
        return (emailAddress.indexOf('@') > 0) && (emailAddress.indexOf('.') > 0);
    }

    /*
     * Registration for FB or Google userID...
     */

    public void RegistrationWithFbOrGoogle(final String Userid) {
        _progressDialog.show();
        String userEmail;
        _printJinniSharedPreferences = getSharedPreferences("0x2d84b47281c0ef9bL", 0);

        Boolean google_userid_flag = _printJinniSharedPreferences.getBoolean("googlePlus", false);

        if (google_userid_flag) {
            userEmail = Userid + "@googlePlus.in";
        } else {
            userEmail = Userid + "@facebook.in";
        }
        subscriptionsManager.setBaseRegistrationEmail(this, userEmail);

        Intent intent = new Intent(this, CSSubscriptionService.class);
        // The leading space is part of the action and must match what the service expects; its
        // reply, " MAIN BASE REGISTRATION END", also starts with a space and is matched exactly by
        // the receiver.
        intent.setAction(" MAIN REGISTER APP");
        startService(intent);

    }

    /**
     * Closes the Facebook session.
     */
    public static void callFacebookLogout(Context context) {
        // An open session is closed and its token data cleared. With no active session, a new one
        // is made active and closed, so later getActiveSession calls return a closed session
        // rather than null.
        Session session = Session.getActiveSession();
        if (session != null) {

            if (!session.isClosed()) {
                session.closeAndClearTokenInformation();
            }
        } else {

            session = new Session(context);
            Session.setActiveSession(session);

            session.closeAndClearTokenInformation();
        }

    }

    /**
     * Method for completing registration
     */
    public void completeRegistration() {

        // Runs on the "BASE REGISTRATION END" broadcast; the dialog dismissed here is the one
        // shown by the Yes button of the email confirmation.
        String PIN = subscriptionsManager.getBaseRegistrationPIN();
        _progressDialog.dismiss();
        // A stored PIN means the request succeeded and the user must now type it; without one a
        // failure toast stays for 5000 ms.
        if (PIN != null) {

            showEnterPINView();
        }

        else {
            CSUIUtils.showToastMessage(this, (String) getText(R.string.CS_STRING_REG_SCREEN_REGISTER_FAILD_TOAST), 5000);

        }
    }

    /**
     * Reveals the PIN area, scrolls to the bottom, focuses the field and forces the keyboard open
     * so the PIN can be typed at once.
     */
    private void showEnterPINView() {
        _enterPINview.setVisibility(View.VISIBLE);
        final ScrollView scrollView = (ScrollView) findViewById(R.id.Registration_scrollView);
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        final EditText pinEditText = (EditText) findViewById(R.id.pinEditText);

        pinEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(pinEditText.findFocus(), InputMethodManager.SHOW_FORCED);
        // Each call adds another watcher to the same field, so repeated calls each check the PIN
        // on every edit.
        pinEditText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                String pinText = pinEditText.getText().toString();
                // Fewer than four characters do nothing, exactly four are compared with the stored
                // PIN, and more than four restart the entry.
                if (pinText.length() >= 4) {
                    if (pinText.length() > 4) {

                        // More than four characters: restart with the last typed one
                        pinText = pinText.substring(pinText.length() - 1).trim();
                        // Example: typing a fifth character turns "12345" into "5"; setText fires
                        // this watcher again, and at length 1 it does nothing.
                        pinEditText.setText(pinText);
                        pinEditText.setCursorVisible(true);

                    } else {
                        // Compared without regard to case, so "ab12" matches a stored "AB12"; on a
                        // match registration is marked complete, the keyboard hidden and the
                        // screen closed.
                        if (pinText.equalsIgnoreCase(subscriptionsManager.getBaseRegistrationPIN())) {
                            CSSubscriptionsManager.setBaseRegistrationComplete(CSMainRegistrationScreen.this);
                            View view = getCurrentFocus();
                            if (view != null) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                            finish();
                        } else {
                            CSUIUtils.showToastMessage(CSMainRegistrationScreen.this,
                                    (String) getText(R.string.CS_STRING_REG_SCREEN_PIN_ENTRY_FAILD_TOAST), 5000);

                        }
                    }

                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is routed to a confirmation dialog instead of closing the screen directly.
        CSUIUtils.showCancelPrintConfirmDialog(CSMainRegistrationScreen.this);
    }

    @Override
    public void onResult(final People.LoadPeopleResult peopleData) {
        // Result of loadVisible from onConnected: on success each visible person's display name is
        // logged, and the buffer is closed in finally even if reading fails.
        if (peopleData.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) {
            final PersonBuffer personBuffer = peopleData.getPersonBuffer();
            try {
                final int count = personBuffer.getCount();
                for (int i = 0; i < count; i++) {
                    Log.d(TAG, "Display name: " + personBuffer.get(i).getDisplayName());
                }
            } finally {
                personBuffer.close();
            }
        } else {
            Log.e(TAG, "Error requesting visible circles: " + peopleData.getStatus());
        }

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Forwarded first so the Facebook helper sees every result; the code below handles only
        // the Google sign-in request code.
        uiHelper.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // A cancelled resolution clears the click flag, so the reconnect below does not start
            // another resolution through onConnectionFailed.
            if (resultCode != RESULT_OK) {
                System.out.println("rc sign in");
                mSignInClicked = false;
            }

            // Clearing this lets onConnectionFailed store and act on new results again.
            mIntentInProgress = false;

            if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        super.onResume();
        // One receiver is made lazily and reused, and it is registered for both completion actions
        // on each resume.
        if (registrationDataUpdateReceiver == null) {
            registrationDataUpdateReceiver = new CSRegistrationUpdateReceiver();
        }

        CSMainRegistrationScreen._printJinniSharedPreferences = CSMainRegistrationScreen.this.getSharedPreferences(
                "0x2d84b47281c0ef9bL", 0);

        if (CSMainRegistrationScreen._printJinniSharedPreferences != null) {
            CSMainRegistrationScreen._printJinniSharedPreferences.getInt("lastCountryIndex", 0);
        }

        IntentFilter intentFilter = new IntentFilter("BASE REGISTRATION END");
        // Registered here and unregistered in onPause, so broadcasts are handled only while the
        // screen is in the foreground, and the two calls must stay paired.
        this.registerReceiver(registrationDataUpdateReceiver, intentFilter);
        IntentFilter intentFilter2 = new IntentFilter(" MAIN BASE REGISTRATION END");
        this.registerReceiver(registrationDataUpdateReceiver, intentFilter2);

        Session session = Session.getActiveSession();
        if (session != null && !session.isOpened() && session.isClosed()) {
        }
        // Forwarded so the Facebook session can deliver state changes that happened while the
        // screen was hidden.
        uiHelper.onResume();

    }

    /**
     * Handles the two replies: the social reply with the leading space checks for a PIN in
     * preferences itself, while the email reply defers to completeRegistration.
     */
    private class CSRegistrationUpdateReceiver extends BroadcastReceiver {

        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals(" MAIN BASE REGISTRATION END")) {

                CSMainRegistrationScreen._printJinniSharedPreferences = CSMainRegistrationScreen.this.getSharedPreferences(
                        "0x2d84b47281c0ef9bL", 0);

                // The social reply is judged by "Register_pin" in this file, not by the
                // subscriptions manager that completeRegistration reads.
                String PIN = _printJinniSharedPreferences.getString("Register_pin", null);
                _progressDialog.dismiss();
                if (PIN != null) {

                    // Success signs out of both services before marking registration complete and
                    // finishing; Google is disconnected and then connected again while the
                    // activity is still open.
                    if (mGoogleApiClient.isConnected()) {
                        Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                        mGoogleApiClient.disconnect();
                        mGoogleApiClient.connect();
                    }
                    callFacebookLogout(CSMainRegistrationScreen.this);
                    CSSubscriptionsManager.setBaseRegistrationComplete(CSMainRegistrationScreen.this);
                    CSMainRegistrationScreen.this.finish();

                } else {

                    // Failure also signs out of both services, so the user can retry with another
                    // account, and shows a failure toast for 5000 ms.
                    if (mGoogleApiClient.isConnected()) {
                        Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                        mGoogleApiClient.disconnect();
                        mGoogleApiClient.connect();
                    }
                    callFacebookLogout(CSMainRegistrationScreen.this);
                    CSUIUtils.showToastMessage(CSMainRegistrationScreen.this,
                            (String) getText(R.string.CS_STRING_REG_SCREEN_REGISTER_FAILD_TOAST), 5000);

                }
            } else if (intent.getAction().equals("BASE REGISTRATION END")) {

                // The email flow returns here and uses the subscriptions manager's PIN to choose
                // between PIN entry and a failure toast.
                completeRegistration();
            }

        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

        // While a resolution activity is open, new failures are ignored; otherwise the newest one
        // is kept so a later click can resolve it.
        if (!mIntentInProgress) {
            // Store the ConnectionResult so that we can use it later when the user clicks
            // 'sign-in'.

            mConnectionResult = result;
            if (mSignInClicked) {
                // The user has already clicked 'sign-in' so we attempt to
                // resolve all
                // errors until the user is signed in, or they cancel.
                new resolveSignInError().execute();
            }
        }
    }

    /**
     * Does nothing in the background; onPostExecute runs on the UI thread after the empty task,
     * where it may start the resolution activity.
     */
    public class resolveSignInError extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // Only a stored result that has a resolution is acted on; without one the task ends
            // silently and the pending connect decides what comes next.
            if (mConnectionResult != null && mConnectionResult.hasResolution()) {
                try {
                    mIntentInProgress = true;
                    // Starts the resolution with RC_SIGN_IN so that onActivityResult can recognise
                    // its answer and reconnect.
                    startIntentSenderForResult(mConnectionResult.getResolution().getIntentSender(), RC_SIGN_IN, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    // The intent was canceled before it was sent. Return to the default
                    // state and attempt to connect to get an updated ConnectionResult.
                    System.out.println("exception");

                    // If the resolution could not be sent, the flag is cleared and a new connect
                    // produces a fresh result to try again.
                    mIntentInProgress = false;
                    mGoogleApiClient.connect();
                }
            }
        }

    }

    @Override
    public void onConnected(Bundle connectionHint) {

        // Clearing the click flag stops further error resolution once connected.
        mSignInClicked = false;
        // Results of this load go to onResult, which only logs the names.
        Plus.PeopleApi.loadVisible(mGoogleApiClient, null).setResultCallback(this);
        if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
            Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);

            currentPerson.getDisplayName();

            String personGooglePlusProfile = currentPerson.getUrl();

            System.out.println("google  user  url=" + personGooglePlusProfile);

            // Stored in the static field and then passed to the confirmation dialog, whose No
            // button may keep it in preferences.
            google_id = currentPerson.getId();
            // Any exception while storing the flag, dismissing the wait dialog or showing the
            // confirmation is logged here instead of reaching the connection callback.
            try {
                if (google_id != null) {

                    _printJinniSharedPreferences = getSharedPreferences("0x2d84b47281c0ef9bL", 0);
                    _printJinniSharedPreferences.edit().putBoolean("googlePlus", true).commit();

                    String SELECTED_COUNTRY = _printJinniSharedPreferences.getString("SELECTED_COUNTRY", "Select");
                    // On a connection that was not started by the Google button, this is the
                    // dialog left over from an earlier click, if any.
                    _GoogleProgressDialog.dismiss();
                    showConfirmationDialog(google_id, SELECTED_COUNTRY, getText(R.string.CS_STRING_GOOGLE_PLUS_LOGIN_MESSAGE));

                }
            } catch (Exception e) {
                Log.e(TAG, "Error handling Google sign-in", e);
            }
        }
    }

    /**
     * Two-button confirmation for a social id. Yes registers with the id; No signs out and keeps
     * the id under the key for the current account type so that a country choice can reopen this
     * dialog.
     */
    private void showConfirmationDialog(final String userid, String Country, CharSequence message) {

        _printJinniSharedPreferences = getSharedPreferences("0x2d84b47281c0ef9bL", 0);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View generalAlertdialog = inflater.inflate(R.layout.general_alert_dialog, null);
        final AlertDialog alertdailog = new AlertDialog.Builder(this).setTitle(getText(R.string.CS_STRING_PRINTJINNI_TITLE))
                .setView(generalAlertdialog).create();
        // Every way the dialog closes, including Yes, signs out of both services; Yes still
        // registers because userid was captured as a final argument before that happens.
        alertdailog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mGoogleApiClient.isConnected()) {
                    Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                    mGoogleApiClient.disconnect();
                }
                callFacebookLogout(CSMainRegistrationScreen.this);
            }

        });
        // Built here for RegistrationWithFbOrGoogle to show; its back press does nothing, so only
        // the registration receiver closes it.
        _progressDialog = new ProgressDialog(this) {
            @Override
            public void onBackPressed() {
            }
        };

        _progressDialog.setTitle((String) getText(R.string.CS_STRING_PRINTJINNI_TITLE));
        _progressDialog.setMessage((String) getText(R.string.CS_STRING_REG_SCREEN_REGISTERING_APP_PROGRESS_DIALOG_MESSAGE_FB));
        _progressDialog.setCancelable(true);
        _progressDialog.setCanceledOnTouchOutside(false);

        View _singleButtonView = generalAlertdialog.findViewById(R.id.singleButtonLayout);
        View _twoButtonView = generalAlertdialog.findViewById(R.id.twoButtonLayout);

        _singleButtonView.setVisibility(View.GONE);
        _twoButtonView.setVisibility(View.VISIBLE);

        Button yesButton = (Button) generalAlertdialog.findViewById(R.id.btnOk);
        // Yes
        yesButton.setText((String) getText(R.string.CS_STRING_DIALOG_YES_BUTTON_TEXT));
        yesButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Dismissing first runs the sign-out above before the registration request is
                // sent.
                alertdailog.dismiss();
                RegistrationWithFbOrGoogle(userid);

            }
        });
        // No
        Button noButton = (Button) generalAlertdialog.findViewById(R.id.btnNo);
        noButton.setText((String) getText(R.string.CS_STRING_DIALOG_NO_BUTTON_TEXT));
        noButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The No path signs out here as well as in the dismiss listener that cancel() then
                // runs, so the Google disconnect is skipped the second time because isConnected is
                // false.
                if (mGoogleApiClient.isConnected()) {
                    Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                    mGoogleApiClient.disconnect();
                }
                callFacebookLogout(CSMainRegistrationScreen.this);
                CSMainRegistrationScreen._printJinniSharedPreferences = CSMainRegistrationScreen.this.getSharedPreferences(
                        "0x2d84b47281c0ef9bL", 0);
                Boolean google_userid_flag = _printJinniSharedPreferences.getBoolean("googlePlus", false);

                // googlePlus, set by onConnected or onSessionStateChange, decides which key keeps
                // the id; the other key is cleared so only one social id is stored at a time.
                if (google_userid_flag) {

                    _printJinniSharedPreferences.edit().putString("google_id", userid).commit();
                    _printJinniSharedPreferences.edit().putString("facebook_id", null).commit();

                } else {

                    _printJinniSharedPreferences.edit().putString("facebook_id", userid).commit();
                    _printJinniSharedPreferences.edit().putString("google_id", null).commit();

                }
                alertdailog.cancel();

            }
        });

        TextView messageView = (TextView) generalAlertdialog.findViewById(R.id.textview1);

        // The given login message comes first, followed on a new line by the shared second part of
        // the confirmation text.
        messageView.setText(message + "\n" + (String) getText(R.string.CS_STRING_REG_SCREEN_REGISTRATION_CONFIRM_DIALOG_MESSAGE2));
        messageView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);

        alertdailog.show();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the registration in onResume.
        unregisterReceiver(registrationDataUpdateReceiver);

        uiHelper.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Forwarded so the Facebook helper can release its session tracking for this activity.
        uiHelper.onDestroy();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    /**
     * Routes every Facebook session change, including those forwarded by uiHelper, to
     * onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    @Override
    public void onConnectionSuspended(int cause) {

        // Asks for a connection again at once after a suspension, whatever the cause.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pairs with connect in onStart, so the Google client is connected only while the screen
        // is visible.
        mGoogleApiClient.disconnect();

    }

    /**
     * Static, so the last ids seen by the login callbacks remain readable from anywhere after this
     * activity finishes.
     */
    public static String facebook_id = null;
    public static String google_id = null;

    /*
     * This method returns the Selected Country from PrintJinni Preferences
     */
    public static String getSelectedCountry(final Context context) {
        // Returns "Unknown" when no country has been stored; otherwise it returns the stored
        // value, such as "Select" when the email or social flows saved only their default.
        final SharedPreferences prefsHandle = context.getSharedPreferences("0x2d84b47281c0ef9bL", Context.MODE_PRIVATE);
        final boolean contains = prefsHandle.contains("SELECTED_COUNTRY");
        return (contains ? prefsHandle.getString("SELECTED_COUNTRY", "Unknown") : "Unknown");

    }
}
