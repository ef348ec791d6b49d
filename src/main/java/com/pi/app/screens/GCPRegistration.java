/*
 * An activity that registers or unregisters this device with a remote service under one of the
 * phone's Google accounts. The user picks an account, enters a password and confirms a dialog. A
 * confirmation listener then starts a RegistrationAsyncTask behind a progress dialog, and the
 * task's result goes to setRegistrationResponse or setUnRegistrationResponse. A broadcast
 * receiver, registered only between onResume and onPause, handles C2DM registration intents and
 * the return actions of CSGCPRegistrationService, writing the stored state through
 * CSGCPCommonFunctions and starting the next service step. The enabled state of every widget is
 * derived from that stored state string. Open dialogs survive recreation through the
 * saved-instance bundle.
 */
package com.pi.app.screens;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pi.app.CSAlertDialog;
import com.pi.app.print.R;
import com.pi.app.print.gcp.CSGCPCommonAlertDialog;
import com.pi.app.print.gcp.common.CSGCPCommonFunctions;
import com.pi.app.print.gcp.services.CSGCPRegistrationService;
import com.pi.sdk.subscription.CSSubscriptionService;

import java.util.ArrayList;

/**
 * The activity is its own click listener for both buttons and the password field, its own
 * item-selected listener for the spinner, and its own text watcher (with empty callbacks).
 */
public class GCPRegistration extends Activity implements View.OnClickListener,
TextWatcher , AdapterView.OnItemSelectedListener  {
    static final String PREFERENCE = "com.printjinni.app";
    /**
     * Static, so it outlives a single activity instance. It is assigned by the confirmation
     * listeners and restoreProgressState, dismissed by showDialog before a result dialog appears,
     * and dismissed and nulled in onDestroy.
     */
    private static ProgressDialog _progressDialog=null;
    /**
     * Created lazily in onResume and reused, so the same object is registered and unregistered on
     * each resume/pause cycle.
     */
    private GCPRegistrationBroadcastReceiver _gcpRegistrationReceiver;

    Button _registerButton;
    Button _unregisterButton;
    EditText _passwordEditText;
    Spinner _googleAccountsDropDownList;
    /**
     * Account names in the order AccountManager returns them, so an index here equals a spinner
     * position.
     */
    ArrayList <String> _googleAccounts;
    ArrayAdapter<String> _googleAccountsAdapter;

    /**
     * Each listener is created once in onCreate and serves the Yes button, the No button and
     * cancel of its dialog, telling them apart by the button argument.
     */
    private RegisterConfirmationListener registerConfirmationListener ;
    private UnregisterConfirmationListener unregisterConfirmationListener;

    /**
     * Only the register confirmation dialog is assigned here; the unregister dialog is shown
     * without a stored reference, so onSaveInstanceState can detect only the register one.
     */
    private AlertDialog alertDialog=null;
    /**
     * Static id of the last button that started a flow. It is saved in the bundle so a recreated
     * screen picks the matching confirmation or progress message.
     */
    static int selected_button_id = 0;
    /**
     * Set in onDestroy and checked in onPostExecute, so a task that finishes after the activity is
     * gone does not touch its views.
     */
    private boolean _isDestroyed = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Asks the service to refresh the stored state. Its "GCP INITITIALIZE STATE RETURN" reply
        // reaches the receiver once onResume has registered it, and the receiver then rebuilds the
        // screen through initializeScreenState.
        Intent initStateIntent =
            new Intent(this, CSGCPRegistrationService.class);
        initStateIntent.setAction("GCP INITITIALIZE STATE");
        startService(initStateIntent);

        // The layout must be inflated before any findViewById call below, or those calls find
        // nothing.
        setContentView(R.layout.gcp_registration);
        this.setTitle(getText(R.string.CS_STRING_PRINTJINNI_TITLE));


        _registerButton = (Button) findViewById(R.id.btnRegister);
        _unregisterButton = (Button)findViewById(R.id.btnUnregister);
        _passwordEditText = (EditText) findViewById(R.id.txtPassword);
        _googleAccountsDropDownList = (Spinner) findViewById(R.id.spnrAccounts);
        // Setting the listener before initializeScreenState installs the adapter means the
        // spinner's initial selection also goes through updateUIElements.
        _googleAccountsDropDownList.setOnItemSelectedListener(this);
        _googleAccountsDropDownList.setFocusable(true);


        _registerButton.setOnClickListener(this);
        _unregisterButton.setOnClickListener(this);

        // Tapping the password field restores its focusability, which several states switch off.
        _passwordEditText.setOnClickListener(this);

        _passwordEditText.addTextChangedListener(this);

        registerConfirmationListener = new RegisterConfirmationListener();
        unregisterConfirmationListener = new UnregisterConfirmationListener();

        // Builds the screen from the current stored state first. restoreState then reopens dialogs
        // on a screen whose spinner already has data, which the register confirmation needs
        // because it reads the selected item.
        initializeScreenState();

restoreState(savedInstanceState);
    }

    /**
     * Rebuilds the spinner from scratch on every call, including calls from the receiver, and then
     * chooses one of four widget layouts from the stored state: not registered, registered, empty
     * (state could not be fetched), or anything else (treated as incomplete).
     */
    public void initializeScreenState() {
        AccountManager accountManager =
            (AccountManager) this.getSystemService(ACCOUNT_SERVICE);
        Account[] list = accountManager.getAccountsByType("com.google");
        // Stays -1 when the stored account is not on the device, in which case the spinner keeps
        // its default first position. Example: accounts [a@x, b@x] with stored "B@X" give index 1,
        // because the comparison ignores case.
        int selectedAccountIndex = -1;
        String storedGmail = CSGCPCommonFunctions.getSharedAccount(this);
// Set up the Spinner with the list of Google accounts as the datasource
        _googleAccounts = new ArrayList<String>();
        for (int i = 0; i < list.length; i++) {
            _googleAccounts.add(list[i].name);
            // A null stored account matches nothing, since equalsIgnoreCase returns false for
            // null.
            if(list[i].name.equalsIgnoreCase(storedGmail)){
                selectedAccountIndex = i;
            }
        }

        _googleAccountsAdapter = new ArrayAdapter<String>( this,
            android.R.layout.simple_spinner_item, _googleAccounts);
        _googleAccountsAdapter
            .setDropDownViewResource(android.R.layout.simple_dropdown_item_1line );
        _googleAccountsDropDownList.setAdapter(_googleAccountsAdapter);
        _googleAccountsAdapter.setNotifyOnChange(true);

        if(selectedAccountIndex!=-1){
            _googleAccountsDropDownList.setSelection(selectedAccountIndex);
        }

        // getState must return a non-null string here; an empty string is handled as a failed
        // fetch by the third branch.
        String currentState = CSGCPCommonFunctions.getState(this);
        TextView textMsg = (TextView) findViewById(R.id.txtMsg);

        // Default message, replaced only in the empty-state and other-state branches.
        textMsg.setText(getText(R.string.CS_STRING_PRINTJINNI_GCP_REGISTRATION_TITLE_TEXT_MESSAGE3));
        if(currentState.equalsIgnoreCase(CSGCPCommonFunctions.STATE_NOT_REGISTERED)){
            _unregisterButton.setEnabled(false);
            _registerButton.setEnabled(true);
            _googleAccountsDropDownList.setEnabled(true);
            _passwordEditText.setEnabled(true);
            _googleAccountsDropDownList.requestFocus();

        }else if(currentState.equalsIgnoreCase(CSGCPCommonFunctions.STATE_REGISTERED)){
            _registerButton.setEnabled(false);
            _unregisterButton.setEnabled(true);
            _googleAccountsDropDownList.setEnabled(true);
            _passwordEditText.setFocusableInTouchMode(false);
            _passwordEditText.setFocusable(false);
            _passwordEditText.setEnabled(false);
            _unregisterButton.requestFocus();


        }else if(currentState.length()==0){

            textMsg.setText(getText(R.string.CS_STRING_PRINTJINNI_GCP_FETCH_REGISTRATION_ERROR));
            _registerButton.setEnabled(false);
            _unregisterButton.setEnabled(false);
            _googleAccountsDropDownList.setEnabled(false);
            _passwordEditText.setFocusableInTouchMode(false);
            _passwordEditText.setFocusable(false);
            _passwordEditText.setEnabled(false);
        }
        else {
            textMsg.setText(getText(R.string.CS_STRING_PRINTJINNI_GCP_REGISTRATION_INCOMPLETE));
            _registerButton.setEnabled(false);
            _unregisterButton.setEnabled(true);
            _googleAccountsDropDownList.setEnabled(false);
            _passwordEditText.setFocusableInTouchMode(false);
            _passwordEditText.setFocusable(false);
            _passwordEditText.setEnabled(false);
            _unregisterButton.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        String sharedAccount,password;
        switch (v.getId()) {
            // The other states turn off touch focus on the password field, so a tap has to turn it
            // back on before the field can take input.
            case R.id.txtPassword:
                _passwordEditText.setFocusableInTouchMode(true);
                _passwordEditText.setFocusable(true);
                _passwordEditText.requestFocus();
            break;

            case R.id.btnRegister:

                // The id is recorded before the null check, so it is kept even when no account is
                // available.
                selected_button_id = v.getId();
                // With no accounts on the device the spinner has no selection and Register does
                // nothing.
                if (_googleAccountsDropDownList.getSelectedItem() == null) {
                    break;
                }
                sharedAccount = _googleAccountsDropDownList.getSelectedItem().toString();
                password = _passwordEditText.getEditableText().toString();

                CSGCPCommonFunctions.log("sharedAccount selected: "
                    + sharedAccount);
                // getEditableText().toString() gives an empty string for an empty field, so an
                // empty password only shows a toast and no dialog opens.
                if (password == null || password.length() == 0) {
                    Toast.makeText(this, getText(R.string.CS_STRING_PRINTJINNI_GCP_REGISTRATION_ENTER_PASSWORD),
                        Toast.LENGTH_SHORT).show();

                }
                else {
                    showConfirmationDialog(v.getId());

                }

            break;

            // Unregistering needs no account or password, so the confirmation opens at once.
            case R.id.btnUnregister:
                selected_button_id = v.getId();
                showConfirmationDialog(v.getId());
break;
            default:

break;
        }

    }
    /**
     * The two checks are independent; an id matching neither button shows nothing. restoreState
     * also calls this with the saved button id.
     */
    private void showConfirmationDialog(int buttonID){
        if(buttonID==R.id.btnRegister){
            // On the click path this runs only after onClick's null check; on the restore path it
            // relies on the spinner having a selection.
            String sharedAccount = _googleAccountsDropDownList.getSelectedItem().toString();
            // The message is MESSAGE1, a newline, the account in quotes, a newline, then MESSAGE2,
            // for example a@x on its own quoted line between the two texts.
            alertDialog = new CSAlertDialog(this)
                .setTitle(getText(R.string.CS_STRING_PRINTJINNI_TITLE))

                .setMessage((String)getText(R.string.CS_STRING_REG_SCREEN_REGISTRATION_CONFIRM_DIALOG_MESSAGE1)
                    + "\n\"" + sharedAccount + "\"\n"
                    + (String)getText(R.string.CS_STRING_REG_SCREEN_REGISTRATION_CONFIRM_DIALOG_MESSAGE2))

                .setPositiveButton((String)getText(R.string.CS_STRING_DIALOG_YES_BUTTON_TEXT),
                    registerConfirmationListener)
                .setNegativeButton((String)getText(R.string.CS_STRING_DIALOG_NO_BUTTON_TEXT),
                    registerConfirmationListener)
                .setOnCancelListener(registerConfirmationListener).create()
                .show();
        }
        if(buttonID==R.id.btnUnregister){

            new CSAlertDialog(this)
                .setTitle(getText(R.string.CS_STRING_PRINTJINNI_TITLE))
                .setMessage((String)getText(R.string.CS_STRING_PRINTJINNI_GCP_UNREGISTRATION_CONFIRM_MESSAGE))
                .setPositiveButton((String)getText(R.string.CS_STRING_DIALOG_YES_BUTTON_TEXT),
                    unregisterConfirmationListener)
                .setNegativeButton((String)getText(R.string.CS_STRING_DIALOG_NO_BUTTON_TEXT),
                    unregisterConfirmationListener)
                .setOnCancelListener(unregisterConfirmationListener).create()
                .show();
        }
    }


    /**
     * Dismisses any progress dialog first, so a result dialog replaces it instead of stacking
     * under it. The static field keeps its reference after the dismiss.
     */
    private void showDialog(Context context, String msg) {
        // The progress dialog may be gone when state is restored in a new process
        if (_progressDialog != null) {
            _progressDialog.dismiss();
        }
        // Single OK button with no listener, so pressing it only closes the dialog.
        CSGCPCommonAlertDialog.showDialog(
            context, msg,
            (String) context.getText((
                R.string.CS_STRING_DIALOG_OK_BUTTON_TEXT)),
            null);
    }
    /**
     * The three TextWatcher callbacks are empty, so typing in the password field triggers no
     * checks.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
    int after) {

    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
    /**
     * Recomputes the widget states for a spinner position without rebuilding the adapter or
     * changing the message text. In the registered state, choosing the account already stored
     * keeps Register locked, while choosing another enables Register and the password: with stored
     * a@x, selecting b@x enables both.
     */
    private void updateUIElements(int _googleAccountsDropDownListSelectedItem)
    {
        String currentState = CSGCPCommonFunctions.getState(this);

        if (currentState.equalsIgnoreCase(CSGCPCommonFunctions.STATE_NOT_REGISTERED)) {
            _registerButton.setEnabled(true);
            _passwordEditText.setEnabled(true);
            _unregisterButton.setEnabled(false);
            _googleAccountsDropDownList.setEnabled(true);
            _googleAccountsDropDownList.requestFocus();
        }
        else
            if (currentState.equalsIgnoreCase(CSGCPCommonFunctions.STATE_REGISTERED)) {
                // Expects a valid position in the spinner's adapter; callers pass the selected
                // position or the position reported by onItemSelected.
                String accountSelected =  _googleAccountsDropDownList.
                getItemAtPosition(_googleAccountsDropDownListSelectedItem).toString();
                String currentSharedAccount = CSGCPCommonFunctions.getSharedAccount(this);
                _unregisterButton.setEnabled(true);
                _googleAccountsDropDownList.setEnabled(true);
                if (accountSelected.equalsIgnoreCase(currentSharedAccount)) {
                    _registerButton.setEnabled(false);
                    _passwordEditText.setFocusableInTouchMode(false);
                    _passwordEditText.setFocusable(false);
                    _passwordEditText.setEnabled(false);
                }
                else {
                    _registerButton.setEnabled(true);
                    _passwordEditText.setEnabled(true);
                }
                _unregisterButton.requestFocus();

            }
            else
                if (currentState.equalsIgnoreCase("")) {
                    _unregisterButton.setEnabled(false);
                    _registerButton.setEnabled(false);
                    _passwordEditText.setFocusableInTouchMode(false);
                    _passwordEditText.setFocusable(false);
                    _passwordEditText.setEnabled(false);
                    _googleAccountsDropDownList.setEnabled(false);
                }
                else {
                    _unregisterButton.setEnabled(true);
                    _registerButton.setEnabled(false);
                    _passwordEditText.setFocusableInTouchMode(false);
                    _passwordEditText.setFocusable(false);
                    _passwordEditText.setEnabled(false);
                    _googleAccountsDropDownList.setEnabled(false);
                    _unregisterButton.requestFocus();
                }

    }

    /**
     * Every selection change, including the initial one, recomputes which controls are usable for
     * the chosen account.
     */
    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
    long arg3) {

        updateUIElements(position);
    }
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    /**
     * Receives the task's HandleRegister result on the UI thread. Success and general failure show
     * a dialog and recompute widgets from the stored state. WAIT_FOR_C2DM does nothing here,
     * leaving the progress dialog up until a receiver branch calls showDialog. A login failure
     * opens every control and focuses the password for another try.
     */
    public void setRegistrationResponse(int isRegistrationsucess)
    {

        CSGCPCommonFunctions.log("Success msg" +(isRegistrationsucess));
        // Each showDialog call below also dismisses the progress dialog opened by the confirmation
        // listener.
        if (isRegistrationsucess == CSGCPCommonFunctions.RETVAL_SUCCESS) {

            showDialog(this,(String) getText(R.string.CS_STRING_PRINTJINNI_GCP_REGISTRATION_SUCCESS_DIALOG_MESSAGE));
            updateUIElements(_googleAccountsDropDownList.getSelectedItemPosition());
            TextView textMsg = (TextView) findViewById(
                R.id.txtMsg);
            textMsg.setText(getText(
                R.string.CS_STRING_PRINTJINNI_GCP_REGISTRATION_SUCCESS_DIALOG_MESSAGE));

        }
        else
            if (isRegistrationsucess == CSGCPCommonFunctions.RETVAL_WAIT_FOR_C2DM) {

            }
            else
                if (isRegistrationsucess == CSGCPCommonFunctions.RETVAL_FAILURE_USERLOGIN) {

                    showDialog(this,(String) getText(R.string.CS_STRING_PRINTJINNI_GCP_REGISTRATION_FAILURE_DIALOG_MESSAGE_AUTH));
                    // Unlike the other branches, this one sets the widgets directly instead of
                    // deriving them from the stored state, so the user can retype the password or
                    // unregister.
                    _unregisterButton.setEnabled(true);
                    _registerButton.setEnabled(true);
                    _passwordEditText.setEnabled(true);
                    _googleAccountsDropDownList.setEnabled(true);
                    _passwordEditText.requestFocus();
                    TextView textMsg = (TextView) findViewById(
                        R.id.txtMsg);
                    textMsg.setText(getText(
                        R.string.CS_STRING_PRINTJINNI_GCP_REGISTRATION_FAILURE_DIALOG_MESSAGE_AUTH));

                }

                else {

                    showDialog(this,(String) getText(R.string.CS_STRING_PRINTJINNI_GCP_REGISTRATION_FAILURE_DIALOG_MESSAGE));
                    updateUIElements(_googleAccountsDropDownList.getSelectedItemPosition());
                    TextView textMsg = (TextView) findViewById(
                        R.id.txtMsg);
                    textMsg.setText(getText(
                        R.string.CS_STRING_PRINTJINNI_GCP_REGISTRATION_FAILURE_DIALOG_MESSAGE));

                }

    }
    /**
     * Receives HandleUnRegister's result. Success and failure show the matching dialog and
     * message, and WAIT_FOR_C2DM leaves the outcome to the receiver's later broadcasts.
     */
    public void setUnRegistrationResponse(int isUnRegistrtionSuccessfull)
    {
        CSGCPCommonFunctions.log("IS unreg?" +(isUnRegistrtionSuccessfull));
        if (isUnRegistrtionSuccessfull == CSGCPCommonFunctions.RETVAL_SUCCESS) {


            showDialog(this,(String) getText(R.string.CS_STRING_PRINTJINNI_GCP_UNREGISTRATION_SUCCESS_DIALOG_MESSAGE));
            updateUIElements(_googleAccountsDropDownList.getSelectedItemPosition());
            TextView textMsg = (TextView) findViewById(
                R.id.txtMsg);
            textMsg.setText(getText(
                R.string.CS_STRING_PRINTJINNI_GCP_UNREGISTRATION_SUCCESS_DIALOG_MESSAGE));

        }
        else
            if (isUnRegistrtionSuccessfull == CSGCPCommonFunctions.RETVAL_WAIT_FOR_C2DM) {

            }
            else {
                showDialog(this,(String) getText(R.string.CS_STRING_PRINTJINNI_GCP_UNREGISTRATION_FAILURE_DIALOG_MESSAGE));
                updateUIElements(_googleAccountsDropDownList.getSelectedItemPosition());
                TextView textMsg = (TextView) findViewById(
                    R.id.txtMsg);
                textMsg.setText(getText(
                    R.string.CS_STRING_PRINTJINNI_GCP_UNREGISTRATION_FAILURE_DIALOG_MESSAGE));


            }

    }
    /**
     * Registers the same receiver under two filters. While the activity is paused no broadcasts
     * are received, so replies sent in that time are missed by this screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (_gcpRegistrationReceiver == null) {
            _gcpRegistrationReceiver = new GCPRegistrationBroadcastReceiver();
        }

        // C2DM registration replies are accepted only from senders holding the SEND permission and
        // only when they carry this package's category.
        IntentFilter c2dmIntentFilter = new IntentFilter();
        c2dmIntentFilter.addAction("com.google.android.c2dm.intent.REGISTRATION");
        c2dmIntentFilter.addCategory(getPackageName());

        registerReceiver(
            _gcpRegistrationReceiver,
        c2dmIntentFilter, "com.google.android.c2dm.permission.SEND", null);

        // The service's three return actions, which must carry this category to match.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GCP INITITIALIZE STATE RETURN");
        intentFilter.addAction("GCP REGISTER DEVICE RETURN");
        intentFilter.addAction("GCP UNREGISTER DEVICE RETURN");
        intentFilter.addCategory("com.printjinni.app.print");

        registerReceiver(
            _gcpRegistrationReceiver,
        intentFilter, null, null);
        CSGCPCommonFunctions.log(
            "GCPRegistration.onResume() called. Registered broadcast receiver"
        );
    }
    @Override
    public void onPause() {
        // One unregisterReceiver call drops both filters, because both were registered with the
        // same receiver object.
        unregisterReceiver(_gcpRegistrationReceiver);
        CSGCPCommonFunctions.log(
            "GCPRegistration.OnPause() called. Unregistered broadcast receiver"
        );
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        // The flag is set first so a task finishing during teardown skips its UI work. The static
        // dialog is nulled so a later instance does not try to dismiss it.
        _isDestroyed = true;
        if (_progressDialog != null) {
            _progressDialog.dismiss();
            _progressDialog = null;
        }
        super.onDestroy();
    }
    /**
     * Saves at most one dialog, in priority order: progress dialog, register confirmation, then
     * the single-button message. restoreState reads the same keys in the same order.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        CSGCPCommonFunctions.log(
            "GCPRegistration.onSaveInstanceState() called."
        );


        super.onSaveInstanceState(savedInstanceState);

        // This outer test is the OR of the branches below, so the inner chain alone decides what
        // gets saved.
        if((_progressDialog != null && _progressDialog.isShowing() || alertDialog!=null && alertDialog.isShowing())
        || CSGCPCommonAlertDialog.singleButtonAlertDialog() != ""){



            if(_progressDialog != null && _progressDialog.isShowing()){
                savedInstanceState.putBoolean("isprogressDialogShowing", true);
                savedInstanceState.putInt("selectedButtonid", selected_button_id);
                // The progress dialog's own state bundle is stored so restoreProgressState can
                // hand it back to the new dialog.
                savedInstanceState.putBundle("progressDialogBundle", (Bundle) _progressDialog.onSaveInstanceState());
            }
            else{
                if(alertDialog!=null && alertDialog.isShowing()){
                    savedInstanceState.putBoolean("isAlertDialogShowing", true);
                    savedInstanceState.putInt("selectedButtonid", selected_button_id);
                } else if (CSGCPCommonAlertDialog.singleButtonAlertDialog() != "") {
                    String Message = CSGCPCommonAlertDialog.singleButtonAlertDialog();
                    savedInstanceState.putString("ErrorMessage",Message);
                  CSGCPCommonFunctions.log("singleButtonAlertDialog()"
+ Message);
                }

            }

        }

    }
    /**
     * A fresh start passes a null bundle and restores nothing. Otherwise exactly one of the saved
     * dialogs is reopened.
     */
    private void restoreState(Bundle savedInstanceState) {
        if(savedInstanceState!=null && savedInstanceState.getBoolean("isprogressDialogShowing")){
            Bundle progressstate = savedInstanceState.getBundle("progressDialogBundle");
            int id = savedInstanceState.getInt("selectedButtonid");
            restoreProgressState(id, progressstate);
        }
        else if(savedInstanceState!=null && savedInstanceState.getBoolean("isAlertDialogShowing")){
            int id = savedInstanceState.getInt("selectedButtonid");
            showConfirmationDialog(id);
        }
        else if(savedInstanceState!=null && savedInstanceState.getString("ErrorMessage")!= null)
        {

            showDialog(this,savedInstanceState.getString("ErrorMessage"));
        }

    }
    /**
     * Rebuilds the progress dialog for the saved button; any id other than Register gets the
     * unregistering message. Dialog.onRestoreInstanceState shows it again when the saved bundle
     * marks it as showing. This dialog has no back-press handler and is not linked to a task in
     * this instance.
     */
    private void restoreProgressState(final int buttonId, Bundle progressstate){
        _progressDialog = new ProgressDialog(GCPRegistration.this);
        _progressDialog.setTitle((String) getText(R.string.CS_STRING_PRINTJINNI_TITLE));
        if (buttonId == R.id.btnRegister){
            _progressDialog.setMessage( (String) getText(R.string.CS_STRING_PRINTJINNI_GCP_REGISTERING_APP_PROGRESS_DIALOG_MESSAGE));
        }
        else
        {

            _progressDialog.setMessage( (String)  (String) getText(R.string.CS_STRING_PRINTJINNI_GCP_UNREGISTERING_APP_PROGRESS_DIALOG_MESSAGE));
        }
        if (progressstate != null) {
            _progressDialog.onRestoreInstanceState(progressstate);
        }



    }

    /**
     * Used after No or cancel: focus moves from the password to the spinner, then the widgets are
     * recomputed for the current selection.
     */
    private void resetFocusAndUpdateUI() {
        _passwordEditText.setFocusable(false);
        _googleAccountsDropDownList.setFocusable(true);
        _googleAccountsDropDownList.setFocusableInTouchMode(true);
        _googleAccountsDropDownList.requestFocus();
        updateUIElements(_googleAccountsDropDownList.getSelectedItemPosition());
    }



/**
 * Handles the unregister confirmation. Yes starts an unregister task with no account or password,
 * then shows a cancelable progress dialog.
 */
private class UnregisterConfirmationListener implements
    DialogInterface.OnClickListener,
    DialogInterface.OnCancelListener {


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE){

            // The task is started before the dialog is created. This is still ordered correctly,
            // because onPostExecute runs on the UI thread only after this handler returns, so
            // _progressDialog is set before showDialog can dismiss it.
            final RegistrationAsyncTask gcpRegistrationAsyncTask = new RegistrationAsyncTask(GCPRegistration.this,null,null,false);
            gcpRegistrationAsyncTask.execute();

            _progressDialog =  new ProgressDialog(GCPRegistration.this){
                @Override
                public void onBackPressed() {
                    boolean result = gcpRegistrationAsyncTask.cancel(true);
                    CSGCPCommonFunctions.log("gcpRegistrationAsyncTask.cancel returned " + result);
                    _progressDialog.dismiss();
                    GCPRegistration.this.finish();
                }
            };
            _progressDialog.setTitle((String) getText(R.string.CS_STRING_PRINTJINNI_TITLE));
            _progressDialog.setMessage( (String)  (String) getText(R.string.CS_STRING_PRINTJINNI_GCP_UNREGISTERING_APP_PROGRESS_DIALOG_MESSAGE));
            _progressDialog.setCancelable(true);
            _progressDialog.show();
            }
            else{
                    resetFocusAndUpdateUI();

                }

    }
    @Override
    public void onCancel(DialogInterface dialog){
            resetFocusAndUpdateUI();

    }
}

/**
 * Handles the register confirmation. The account and password are read again on Yes and passed to
 * a register task, behind the same cancelable progress dialog as unregistering.
 */
private class RegisterConfirmationListener implements
    DialogInterface.OnClickListener,
    DialogInterface.OnCancelListener {


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE){
            String sharedAccount = _googleAccountsDropDownList.getSelectedItem().toString();
            String password = _passwordEditText.getEditableText().toString();
            final RegistrationAsyncTask gcpRegistrationAsyncTask = new RegistrationAsyncTask(GCPRegistration.this,sharedAccount,password,true);
            gcpRegistrationAsyncTask.execute();

            _progressDialog =  new ProgressDialog(GCPRegistration.this){
                @Override
                public void onBackPressed() {
                    boolean result = gcpRegistrationAsyncTask.cancel(true);
                    CSGCPCommonFunctions.log("gcpRegistrationAsyncTask.cancel returned " + result);
                    _progressDialog.dismiss();
                    GCPRegistration.this.finish();
                }
            };
            _progressDialog.setTitle((String) getText(R.string.CS_STRING_PRINTJINNI_TITLE));
            _progressDialog.setMessage( (String)  (String) getText(R.string.CS_STRING_PRINTJINNI_GCP_REGISTERING_APP_PROGRESS_DIALOG_MESSAGE));
            _progressDialog.setCancelable(true);
            _progressDialog.show();
            }
            else{
                    resetFocusAndUpdateUI();
                }
    }
    @Override
    public void onCancel(DialogInterface dialog){
            resetFocusAndUpdateUI();
    }
}
/**
 * A non-static inner task, so onPostExecute can call the activity's response methods. Execute
 * arguments and progress values are unused; the Integer result is one of the CSGCPCommonFunctions
 * return codes.
 */
public class RegistrationAsyncTask extends AsyncTask <String ,String, Integer> {

    private Context _context;
    private String _emailID;
    private String _password;
    private boolean _isRegister;
    /**
     * Set by onCancelled and checked only at the start of doInBackground.
     */
    private boolean _isCancelled;
    /**
     * Copy of the return value that onPostExecute reads in place of its parameter; both hold the
     * same number.
     */
    private int _result;

    /**
     * Leaves every field at its default: no context, no credentials and _isRegister false.
     */
    public RegistrationAsyncTask(){

    }

    public RegistrationAsyncTask(Context context,String emailid, String password, boolean isReg){
        this._context = context;
        this._emailID = emailid;
        this._password = password;
        this._isRegister = isReg;
    }
    /**
     * Runs on a worker thread; HandleRegister and HandleUnRegister run to completion here before
     * the result goes back to the UI thread.
     */
    @Override
    protected Integer doInBackground(String... params) {
        if (_isCancelled == true) {
            return CSGCPCommonFunctions.RETVAL_CANCELLED;
        }
        if(_isRegister){
            _result = CSGCPCommonFunctions.HandleRegister(_context,_emailID,_password);
            CSGCPCommonFunctions.log("_isRegistrationSuccesfull:" + _result);
            return _result;
        }else {
            _result = CSGCPCommonFunctions.HandleUnRegister(_context);
            CSGCPCommonFunctions.log("_isUnRegistrtionSuccessfull:" + _result);
            return _result;
        }
    }

    @Override
    protected void onCancelled () {
        _isCancelled = true;
        CSGCPCommonFunctions.log("Cancelled()=" + isCancelled());
        CSGCPCommonFunctions.log("Cancelled=" + _isCancelled);
    }
    @Override
    protected void onPostExecute(Integer result) {
        // Skips all view work once onDestroy has run.
        if (_isDestroyed) {
            return;
        }
        if(_isRegister){
            setRegistrationResponse(_result);
        }
        else{
            setUnRegistrationResponse(_result);
        }

    }
}
/**
 * An inner receiver, so it can update this activity's views and start services with it as the
 * context.
 */
private class GCPRegistrationBroadcastReceiver extends BroadcastReceiver {

    /**
     * Checked in a fixed order: an error extra wins over everything, then an unregistered extra,
     * then a registration id. An intent carrying none of these changes nothing.
     */
    private void handleRegistrationResponse(Context context, Intent intent) {

        String msgPrefix ="handleRegistrationResponse(): ";
        String registrationId = intent.getStringExtra("registration_id");
        CSGCPCommonFunctions.log(msgPrefix + "registration_id is " + registrationId);
        String strval = intent.getStringExtra("error");
        if (strval != null) {
            CSGCPCommonFunctions.logError(
                msgPrefix + "Registration failed. Retry later. error = " + strval);

            // Only a REGISTERED state is moved to PRINTER_SHARED; other states stay as they are.
            // The state is written before updateUIElements, which then treats PRINTER_SHARED as
            // incomplete and enables only Unregister.
            if (CSGCPCommonFunctions.getState(context).equalsIgnoreCase(CSGCPCommonFunctions.STATE_REGISTERED)) {
                CSGCPCommonFunctions.setState(context, CSGCPCommonFunctions.STATE_PRINTER_SHARED);
            }
            TextView textMsg = (TextView) findViewById(
                R.id.txtMsg);
            textMsg.setText(getText(
                R.string.CS_STRING_PRINTJINNI_GCP_REGISTRATION_FAILURE_DIALOG_MESSAGE));
            updateUIElements(_googleAccountsDropDownList.getSelectedItemPosition());
            // Called last so the progress dialog is dismissed and replaced by the failure message.
            showDialog(context, (String) context.getText((
                R.string.CS_STRING_PRINTJINNI_GCP_REGISTRATION_FAILURE_DIALOG_MESSAGE)));


        }
        else if (intent.getStringExtra("unregistered") != null) {
            CSGCPCommonFunctions.log(msgPrefix
                + "unregistration done, new messages from the authorized sender will be rejected");

            CSGCPCommonFunctions.log(msgPrefix + "clearing registration id");

            // The C2DM side is finished, so the stored id is cleared before the service is asked
            // to unregister the device, whose reply arrives as "GCP UNREGISTER DEVICE RETURN".
            CSGCPCommonFunctions.clearRegistrationId(context);




            // PRINTER_SHARED falls outside the not-registered, registered and empty cases, so the
            // screen shows it as incomplete until the service replies.
            CSGCPCommonFunctions.setState(context,
                CSGCPCommonFunctions.STATE_PRINTER_SHARED);


            CSGCPCommonFunctions.log(msgPrefix + "c2dm unregistration complete");

            Intent unregisterDeviceIntent =
                new Intent(GCPRegistration.this,
                CSGCPRegistrationService.class);
            unregisterDeviceIntent.setAction(
                "GCP UNREGISTER DEVICE");
            startService(unregisterDeviceIntent);

        }

        else if (registrationId != null) {
// Send the registration ID to the app's server.
            CSGCPCommonFunctions.log("Sending registration ID to cloud server");
            // The id is saved and the state set before the service is started, so the "GCP
            // REGISTER DEVICE" step can find them in storage.
            CSGCPCommonFunctions.setRegistrationId(context, registrationId);
            CSGCPCommonFunctions.setState(context,
                CSGCPCommonFunctions.STATE_C2DM_REGISTERED);
            CSGCPCommonFunctions.log(msgPrefix + "C2DM Registration done. Saved registration id");


            Intent registerDeviceIntent =
                new Intent(GCPRegistration.this, CSGCPRegistrationService.class);
            registerDeviceIntent.setAction("GCP REGISTER DEVICE");
            startService(registerDeviceIntent);

        }

    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        String msgPrefix;
        CSGCPCommonFunctions.log("onReceive(): Received broadcast intent: " + intent.getAction());
        if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
            handleRegistrationResponse(context, intent);
        }
        if (intent.getAction().equals("GCP INITITIALIZE STATE RETURN")) {
            initializeScreenState();
        }
        if (intent.getAction().equals("GCP REGISTER DEVICE RETURN")) {
            msgPrefix = "onReceive(CSIntent.CS_GCP_REGISTER_DEVICE_UPDATE): ";
            // Only 0 counts as success; any other value, including 100 when the extra is absent,
            // takes the failure branch.
            int returnValue = intent.getIntExtra("returnValue", 100);
            if (returnValue == 0) {
                CSGCPCommonFunctions.log(msgPrefix + "Sent registration info to app server");
                CSGCPCommonFunctions.log(msgPrefix + "Registration complete");
                // Written before updateUIElements below, which then locks Register for the
                // registered account.
                CSGCPCommonFunctions.setState(context,
                    CSGCPCommonFunctions.STATE_REGISTERED);
                TextView textMsg = (TextView) findViewById(
                    R.id.txtMsg);
                textMsg.setText(getText(
                    R.string.CS_STRING_PRINTJINNI_GCP_REGISTRATION_SUCCESS_DIALOG_MESSAGE));


// Get the subscriptions
                Intent subscriptionServiceIntent =
                    new Intent(GCPRegistration.this, CSSubscriptionService.class);
                subscriptionServiceIntent.setAction("LOAD SUBSCRIPTIONS");
                startService(subscriptionServiceIntent);

                showDialog(context,(String) context
                    .getText((R.string.CS_STRING_PRINTJINNI_GCP_REGISTRATION_SUCCESS_DIALOG_MESSAGE)));


            }
            else {
                CSGCPCommonFunctions.logError(
                    msgPrefix + "Could not send registration info to app server. error:"
                    + returnValue);
                TextView textMsg = (TextView) findViewById(
                    R.id.txtMsg);
                textMsg.setText(getText(
                    R.string.CS_STRING_PRINTJINNI_GCP_REGISTRATION_FAILURE_DIALOG_MESSAGE));

                showDialog(context,(String) context.getText((
                    R.string.CS_STRING_PRINTJINNI_GCP_REGISTRATION_FAILURE_DIALOG_MESSAGE)));

            }

            // Runs after either branch, so the widgets follow whatever state is stored at this
            // point.
            updateUIElements(_googleAccountsDropDownList.getSelectedItemPosition());

        }
        if (intent.getAction().equals("GCP UNREGISTER DEVICE RETURN")) {
            msgPrefix = "onReceive(CSIntent.CS_GCP_UNREGISTER_DEVICE_UPDATE): ";
            // A missing extra yields 100, which is compared against RETVAL_SUCCESS.
            int returnValue = intent.getIntExtra("returnValue", 100);
            // This branch writes no state; updateUIElements below reads whatever the earlier steps
            // stored.
            if (returnValue == CSGCPCommonFunctions.RETVAL_SUCCESS) {

                TextView textMsg = (TextView) findViewById(
                    R.id.txtMsg);
                textMsg.setText(getText(
                    R.string.CS_STRING_PRINTJINNI_GCP_UNREGISTRATION_SUCCESS_DIALOG_MESSAGE));

                showDialog(context,(String)context
                    .getText((R.string.CS_STRING_PRINTJINNI_GCP_UNREGISTRATION_SUCCESS_DIALOG_MESSAGE)));

                }
            else {
                TextView textMsg = (TextView) findViewById(
                    R.id.txtMsg);
                textMsg.setText(getText(
                    R.string.CS_STRING_PRINTJINNI_GCP_UNREGISTRATION_FAILURE_DIALOG_MESSAGE));
                CSGCPCommonFunctions.logError(msgPrefix + "c2dm unregistration could not complete. "
                    + returnValue);


                showDialog(context, (String) context.getText((
                    R.string.CS_STRING_PRINTJINNI_GCP_UNREGISTRATION_FAILURE_DIALOG_MESSAGE)));

            }



            updateUIElements(_googleAccountsDropDownList.getSelectedItemPosition());
        }
    }
}
}
