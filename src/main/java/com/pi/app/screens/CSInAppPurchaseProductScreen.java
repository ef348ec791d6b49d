/*
 * Shows the in-app products that can be bought for the selected subscription, lets the user pick
 * one, and runs the purchase through the billing service. onCreate loads the product list from the
 * subscriptions manager, which also holds the selected product shared by the list, the buy button
 * and the purchase steps. Tapping buy opens a confirm dialog; confirming checks the network, then
 * handleBuyService requests a buy intent and launches it with request code 1001, and
 * onActivityResult turns the returned data into a receipt for the manager. A broadcast receiver,
 * registered between onResume and onPause, refreshes the list and button state when product data
 * changes.
 */
package com.pi.app.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pi.app.CSAlertDialog;
import com.pi.app.common.CSUIUtils;
import com.pi.app.common.CSWiFiUtils;
import com.pi.app.print.CSAnalyticsCall;
import com.pi.app.print.CSAppLauncher;
import com.pi.app.print.R;
import com.pi.core.CSInAppPurchaseProductInfo;
import com.pi.core.CSMediator;
import com.pi.core.CSSubscriptionInfo;
import com.pi.core.CSSubscriptionsManager;
import com.pi.widget.CSInAppPurchaseProductInfoDisplayAdapter;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Acts as both the product list's item listener and the buy button's click listener, so taps
 * arrive in onItemClick and onClick.
 */
public class CSInAppPurchaseProductScreen extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	static final String TAG = "PrintJinni";
	private CSMediator _mediator;
	private CSSubscriptionsManager _subscriptionsManager;
	Button subscribeButton;
	private TextView subscriptionMessage;
	private CSInAppPurchaseProductInfoDisplayAdapter inAppPurchaseProductsListAdapter;
	private CSInAppPurchaseProductsDataUpdateReceiver inAppPurchaseProductsDataUpdateReceiver;
	private ProgressDialog _progressDialog;

	private ConfirmBuyServicesListener confirmBuyServicesListener;
	private ConfirmBuyServicesSuccessListener confirmBuyServicesSuccessListener;
	
	/**
	 * Both flags come from launch intent extras; _isInitialLaunchedState decides in onBackPressed
	 * whether the launcher's content is cleared.
	 */
	private boolean _isAppStartedFromAppLauncher, _isInitialLaunchedState;
	private CSWiFiUtils csWiFiUtils;
	/**
	 * Static, so one reference is shared across instances; it is reassigned each time the success
	 * dialog is shown.
	 */
	private static SharedPreferences  _printJinniSharedPreferences;
	
	/**
	 * The same vector the list adapter wraps, so list positions index it directly in onItemClick,
	 * and setScreenState takes its first element as a default.
	 */
	private Vector<CSInAppPurchaseProductInfo> inAppPurchaseProductsVector;
	ListView list_view; 
	String errorMessage;
	int mTank;
	View view;
	String selectedServiceIs = "";
	private String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	String purchaseData = null;
	String signature = null;
	String sku = null;
	ArrayList<String> ownedSkus = null;
	ArrayList<String> purchaseDataList = null;
	ArrayList<String> signatureList = null;
	String continuationToken = null;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        setContentView(R.layout.inapp_purchase_screen);
        setTitle(R.string.CS_STRING_BUY_SERVICES_SCREEN_TITLE);
        
        _mediator = CSMediator.getInstance(this);
        
        Tracker t = ((CSAnalyticsCall) this.getApplication()).getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
		t.setScreenName("PrintJinni In App Purchase Page");
		t.send(new HitBuilders.ScreenViewBuilder().build());
        
        _subscriptionsManager = _mediator.getSubscriptionsManager(this);
        /*List of products that can be purchased for current service is stored in inAppPurchaseProductsVector*/
        CSSubscriptionInfo selectedSubscription = _subscriptionsManager.getSelectedSubscription();
        // The selected subscription must already be set on the manager; its service name picks the
        // product list shown here and the error message setScreenState reads.
        inAppPurchaseProductsVector = _subscriptionsManager.getInAppPurchaseProductsList(selectedSubscription.getServiceName());  
        
        subscribeButton = (Button) findViewById(R.id.buy_btn);
        subscribeButton.setOnClickListener(this);
        subscriptionMessage = (TextView)findViewById(R.id.txt_subscription_msg);
        
        //Show the service description
        TextView subscriptionName = (TextView) findViewById(R.id.txtprintjinniservicesdescription);
        String serviceName = selectedSubscription.getServiceDescription();
        subscriptionName.setText(serviceName);        
        
        //Set display date
        TextView endDate = (TextView)findViewById(R.id.txtDate);
        // Appends the expiry date to the label text from the layout, with one space between.
        endDate.setText(endDate.getText()+ " " + selectedSubscription.getExpiryDisplayDate());
        
        // The adapter must exist before onResume, which calls notifyDataSetChanged on it.
        this.addInAppProductsToBaseAdapter();
        // Made once and reused for every confirm dialog and success dialog.
        this.confirmBuyServicesListener = new ConfirmBuyServicesListener();
        this.confirmBuyServicesSuccessListener = new  ConfirmBuyServicesSuccessListener();
        
        this._isAppStartedFromAppLauncher = getIntent().getBooleanExtra("IsAppStartedFromAppLauncher", false);
		this._isInitialLaunchedState =  getIntent().getBooleanExtra("IsInitialLaunchedState", false);
		csWiFiUtils = new CSWiFiUtils();
		Intent serviceIntent =  new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		

	}
	@Override
	public void onResume() {
		super.onResume();
		// Created once and kept, so the same instance is registered here and unregistered in
		// onPause.
		if (this.inAppPurchaseProductsDataUpdateReceiver == null) {
			this.inAppPurchaseProductsDataUpdateReceiver = new CSInAppPurchaseProductsDataUpdateReceiver();
		}
		// Refresh on every return, since the selection or the product data may have changed while
		// the screen was hidden.
		this.inAppPurchaseProductsListAdapter.notifyDataSetChanged();
		this.setScreenState();
		IntentFilter intentFilter = new IntentFilter("INAPPPRODUCT UPDATE");
		// The action string must match the one checked in the receiver's onReceive.
		registerReceiver(this.inAppPurchaseProductsDataUpdateReceiver, intentFilter);
		
		
	}
	@Override 
	public void onPause() {
		// Unregistering here pairs each registration made in onResume, so the receiver never runs
		// while the screen is paused.
		unregisterReceiver(this.inAppPurchaseProductsDataUpdateReceiver);
		super.onPause();
	}
	
	
	@Override 
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		//Handling only for tablet device with size extra large
		if ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			LinearLayout spacerLinearLayout = (LinearLayout)this.findViewById(R.id.linearLayout2_inapp);
			if (spacerLinearLayout != null) {
				// Landscape gives the spacer a minimum width of 447 pixels and portrait resets it
				// to 0; any other orientation leaves it unchanged.
				if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
					//Widen the spacer in landscape
					spacerLinearLayout.setMinimumWidth(447);
				}
				else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
					spacerLinearLayout.setMinimumWidth(0);
				}
			}
		}
	}
	
	/**
	 * Wraps the product vector in the display adapter and sets this activity as the item click
	 * listener.
	 */
	private void addInAppProductsToBaseAdapter() {
		
		list_view= (ListView)findViewById(R.id.ListView1);
		this.inAppPurchaseProductsListAdapter = new CSInAppPurchaseProductInfoDisplayAdapter(this.inAppPurchaseProductsVector);
		list_view.setAdapter(this.inAppPurchaseProductsListAdapter);
		list_view.setOnItemClickListener(this);
	}

	/**
	 * Recomputes the buy button and message from the manager's current selection; called on
	 * resume, on item taps and on product broadcasts.
	 */
	private void setScreenState()
	{
		CSSubscriptionInfo selectedSubscription = this._subscriptionsManager.getSelectedSubscription();
		CSInAppPurchaseProductInfo selectedProduct = this._subscriptionsManager.getSelectedProduct();
		
		// Three cases: a subscription that cannot be purchased disables the button; with no
		// selected product the first listed one becomes the selection, or the button is disabled
		// when the list is empty; otherwise the button is enabled.
		if(!selectedSubscription.canPurchase())
		{
			this.subscribeButton.setEnabled(false);
		}
		else if(selectedProduct == null)
		{
			/*If selected product is null, then automatically the first element is set
			 * as the selected product and subscription button is enabled
			 *   */
			if(this.inAppPurchaseProductsVector.isEmpty())
			{
				this.subscribeButton.setEnabled(false);
			}
			else
			{
				CSInAppPurchaseProductInfo subsInfo = this.inAppPurchaseProductsVector.firstElement();
				// Writing the default back to the manager lets showInAppPurchaseConfirmDialog and
				// handleBuyService find a product after a buy tap with no explicit choice.
				_subscriptionsManager.setSelectedProduct(subsInfo);  
				this.subscribeButton.setEnabled(true);
			}
		}
		else
		{
			this.subscribeButton.setEnabled(true);
		}
		
		// MESSAGE3 shows only when purchase is not allowed; otherwise the message is hidden before
		// the error check below.
		if(!selectedSubscription.canPurchase())
		{
			this.subscriptionMessage.setText(R.string.CS_STRING_BUY_SERVICES_SCREEN_MESSAGE3);
			this.subscriptionMessage.setVisibility(View.VISIBLE);
		}
		else
		{
			this.subscriptionMessage.setVisibility(View.GONE);
		}
		
		
		String productsListingErrorMessage = _subscriptionsManager.getProductErrorDisplayMessage(selectedSubscription.getServiceName());
		// With an empty product list and a listing error from the manager, the error text replaces
		// whatever was set above, MESSAGE3 included; with products present the message stays as
		// set above.
		if(!(this.inAppPurchaseProductsVector.isEmpty()))
		{
		}
		else
		{
			if(productsListingErrorMessage != null)
			{
				this.subscriptionMessage.setText(productsListingErrorMessage);
				this.subscriptionMessage.setVisibility(View.VISIBLE);
			}
		}

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View selectedView, int position, long id) {
		//Select the tapped product
		CSInAppPurchaseProductInfo subsInfo = this.inAppPurchaseProductsVector.get(position);
		
		_subscriptionsManager.setSelectedProduct(subsInfo);
		
		// Redraws the rows for the new selection, then recomputes the button state.
		this.inAppPurchaseProductsListAdapter.notifyDataSetChanged();
		
		this.setScreenState();

	}

	public void onClick(View view) {
		
		// The cast holds because this listener is set on the buy button in onCreate.
		if (((Button)view).getId() == R.id.buy_btn) {
			
			//Generates google analytics for buy button click
			Tracker t = ((CSAnalyticsCall) this.getApplication()).getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
			t.setScreenName("InAppPurchaseSubscribeButton");
			t.send(new HitBuilders.ScreenViewBuilder().build());
			
			this.showInAppPurchaseConfirmDialog();
			
		}
			
		

	}
	/**
	 *  display the dialog to confirm the purchase
	 */
	
	protected void showInAppPurchaseConfirmDialog() {
		
		// The button is enabled only once a product is selected, so the selection is expected to
		// be non-null here.
		CSInAppPurchaseProductInfo selectedProduct = _subscriptionsManager.getSelectedProduct();
		String selectedProductDescriptionString = selectedProduct.getProductDescription();
		
		// The positive button carries the cancel label and the negative button the buy label, so
		// ConfirmBuyServicesListener treats BUTTON_NEGATIVE as the purchase.
		new CSAlertDialog(this).setTitle(this.getText(R.string.CS_STRING_BUY_SERVICES_SCREEN_COFIRM_DIALOG_TITLE))
	    .setMessage(selectedProductDescriptionString)
	    .setPositiveButton((String) this.getText(R.string.CS_STRING_BUY_SERVICES_SCREEN_CANCEL_BUTTON_TEXT), this.confirmBuyServicesListener)
	    .setNegativeButton((String) this.getText(R.string.CS_STRING_BUY_SERVICES_SCREEN_BUY_BUTTON_TEXT), this.confirmBuyServicesListener)
	    .setOnCancelListener(this.confirmBuyServicesListener)
	    .create()
	    .show();
		
	}

	@Override
	public void onBackPressed() {
		// Only a screen opened in the initial launched state clears the launcher's static
		// _contentXML before closing.
		if (this._isInitialLaunchedState) {
			CSAppLauncher._contentXML = null;
		}
		this.finish();
	}
	

	/**
	 * Starts the purchase for the selected product; a launched purchase reports back through
	 * onActivityResult under request code 1001.
	 */
	private void handleBuyService() {
				
		//Obtain data for currently selected product
		
		CSInAppPurchaseProductInfo selectedProduct = _subscriptionsManager.getSelectedProduct();
		String selectedProductDescriptionString = selectedProduct.getProductDescription();
		String selectedProductID = selectedProduct.getProductID();
		selectedProduct.getPrice();

		// The product with this ID skips the whole purchase path, so confirming it does nothing
		// further.
		if (!selectedProductID.equalsIgnoreCase("tx_pj_a_gcp_dys90")) {

			if (selectedProductDescriptionString != null) {
				try {
					selectedProductDescriptionString
							.substring(
									selectedProductDescriptionString
											.indexOf("one "),
									selectedProductDescriptionString
											.indexOf("?"));
				} catch (Exception e) {
					
					
					e.printStackTrace();
				}
			}
		

			// Back on the progress dialog only dismisses the dialog instead of leaving the screen.
			_progressDialog = new ProgressDialog(CSInAppPurchaseProductScreen.this) {
				@Override
				public void onBackPressed() {
					CSInAppPurchaseProductScreen.this._progressDialog.dismiss();
				}
			};
			_progressDialog.setTitle((String) this
					.getText(R.string.CS_STRING_PRINTJINNI_TITLE));
			_progressDialog
					.setMessage((String) this
							.getText(R.string.CS_STRING_BUY_SERVICES_SCREEN_FETCHING_MARKET_INFO_MESSAGE));
			_progressDialog.setCancelable(true);

			PendingIntent pendingIntent = null;
			_progressDialog.show();

			try {
				Bundle buyIntentBundle = InAppBillingService.getBuyIntent(this, 3, getPackageName(), selectedProductID, "inapp", null);
				
				pendingIntent = buyIntentBundle
						.getParcelable("BUY_INTENT");
				// Response code 0 launches the purchase UI from the returned pending intent with
				// request code 1001.
				if (buyIntentBundle.getInt("RESPONSE_CODE") == 0)
					startIntentSenderForResult(pendingIntent.getIntentSender(),
							1001, new Intent(), Integer.valueOf(0), Integer
									.valueOf(0), Integer.valueOf(0));
				// Because this is a separate if, code 0 also reaches the else below, so the
				// progress dialog closes right after the purchase UI is launched; code 7 shows the
				// purchase-exists message instead.
				if (buyIntentBundle.getInt("RESPONSE_CODE") == 7) {
					_progressDialog.dismiss();
					CSUIUtils
							.showDialog(
									CSInAppPurchaseProductScreen.this,
									getString(R.string.CS_STRING_BUY_SERVICES_SCREEN_PURCHASE_EXIST_MESSAGE),
									(String) this
											.getText(R.string.CS_STRING_DIALOG_OK_BUTTON_TEXT),
									null, null, false);
				}

				else
				{
					_progressDialog.dismiss();
				}
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		}

	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)

	{
		
		// Only request code 1001, the one used in handleBuyService, is handled.
		if (requestCode == 1001) {
			data.getIntExtra("RESPONSE_CODE", 0);
			
			// Purchase data and signature are read before resultCode is checked, but are used only
			// on RESULT_OK.
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (resultCode == RESULT_OK) {
				_progressDialog.dismiss();
				
				// Builds SignatureData:<data>Signature:<signature>, removes every hyphen, then
				// puts a minus back after the nonce key. For data with nonce -42 and id a-b, the
				// first pass gives nonce 42 and id ab, and the replace restores nonce -42.
				String transactionReceipt = "SignatureData:"+purchaseData +"Signature:"+dataSignature;
				transactionReceipt = transactionReceipt.replaceAll("-","");
				transactionReceipt = transactionReceipt.replace("\"nonce\":", "\"nonce\":-");

				// The manager receives the receipt before the success dialog appears.
				this._subscriptionsManager.processTranasctionReceipt(this, transactionReceipt);
				
				
				showInAppPurchaseDialog();

			} else {
				// Any result other than RESULT_OK, a user cancel included, shows the
				// purchase-failed dialog.
				_progressDialog.dismiss();
				CSUIUtils
						.showDialog(
								CSInAppPurchaseProductScreen.this,
								getString(R.string.CS_STRING_BUY_SERVICES_SCREEN_PURCHASE_FAILED_MESSAGE),
								(String) this
										.getText(R.string.CS_STRING_DIALOG_OK_BUTTON_TEXT),
								null, null, false);
			}
		}
	}

	/**
	 * Assigned from the chain in showInAppPurchaseDialog and dismissed by
	 * ConfirmBuyServicesSuccessListener.
	 */
	private AlertDialog alertDialog = null;
	private void showInAppPurchaseDialog() {
		 _printJinniSharedPreferences = this.getSharedPreferences("0x2d84b47281c0ef9bL", MODE_PRIVATE);
		 
		 	// Sets FREE_SERVICES to false before the success message; commit writes the change
		 	// synchronously.
		 	_printJinniSharedPreferences.edit().putBoolean("FREE_SERVICES", false).commit();
		
		this.alertDialog = new CSAlertDialog(this).setTitle(
		this.getText(R.string.CS_STRING_PRINTJINNI_TITLE))
				.setMessage(
						(String) this
								.getText(R.string.CS_STRING_BUY_SERVICES_SCREEN_PURCHASE_SUCCESSFUL_MESSAGE))
				.setPositiveButton(
						(String) this
								.getText(R.string.CS_STRING_DIALOG_OK_BUTTON_TEXT),
						this.confirmBuyServicesSuccessListener)
				.setOnCancelListener(this.confirmBuyServicesSuccessListener)
				.create().show();
	}

	
        
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 *  Dialog listeners for successful buy of the service product
	 */
	private class ConfirmBuyServicesSuccessListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

		public void onClick(DialogInterface dialog, int which) {
			// OK disables the buy button first, then, like cancel, dismisses the dialog and
			// finishes the screen.
			CSInAppPurchaseProductScreen.this.subscribeButton.setEnabled(false);
			CSInAppPurchaseProductScreen.this.alertDialog.dismiss();
			CSInAppPurchaseProductScreen.this.finish();
			
		}

		public void onCancel(DialogInterface dialog) {
			CSInAppPurchaseProductScreen.this.alertDialog.dismiss();
			CSInAppPurchaseProductScreen.this.finish();
		}
	}
	
	
	/**
	 * 
	 *  Dialog listeners for confirming the purchase
	 */
	private class ConfirmBuyServicesListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// The dialog closes first; BUTTON_NEGATIVE, which carries the buy label, runs the
			// network checks, and any other button only logs the cancel.
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				//Generates google analytics for buy button click
				Tracker t = ((CSAnalyticsCall) CSInAppPurchaseProductScreen.this.getApplication()).getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
				t.setScreenName("InAppPurchaseBuyButton");
				t.send(new HitBuilders.ScreenViewBuilder().build());
				
				csWiFiUtils = new CSWiFiUtils();

				// Mobile and Wi-Fi together, or Wi-Fi alone, buy at once; mobile without Wi-Fi
				// shows DIALOG1 and neither shows DIALOG2, both passing eventhandler to the alert.
				if (csWiFiUtils.isNetworkAvailable(
						CSInAppPurchaseProductScreen.this,
						"Mobile")) {
					if (csWiFiUtils.isNetworkAvailable(
							CSInAppPurchaseProductScreen.this,
							"wifi")) {
						handleBuyService();
					} else
						csWiFiUtils
								.showNetworkAlertDialog(
										CSInAppPurchaseProductScreen.this,
										(String) CSInAppPurchaseProductScreen.this
												.getText(R.string.CS_STRING_PRINTJINNI_INTERNET_WIFI_CHECK_DIALOG1),
										eventhandler);
				} else if (csWiFiUtils.isNetworkAvailable(
						CSInAppPurchaseProductScreen.this,
						"wifi")) {
					handleBuyService();
				} else
					csWiFiUtils
							.showNetworkAlertDialog(
									CSInAppPurchaseProductScreen.this,
									(String) CSInAppPurchaseProductScreen.this
											.getText(R.string.CS_STRING_PRINTJINNI_INTERNET_WIFI_CHECK_DIALOG2),
									eventhandler);

			}
			else
			{
				//Generates google analytics for cancel button click
				Tracker t = ((CSAnalyticsCall) CSInAppPurchaseProductScreen.this.getApplication()).getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
				t.setScreenName("InAppPurchaseCancelButton");
				t.send(new HitBuilders.ScreenViewBuilder().build());
			}
		}
		/**
		 * Cancelling the confirm dialog starts no purchase and logs nothing.
		 */
		public void onCancel(DialogInterface dialog) {
			
		}
	}
	
	
	/**
	 * Passed to showNetworkAlertDialog: what 0 buys only if a mobile network is available, what 1
	 * buys without further checks, and other values or a null message do nothing.
	 */
	private Handler eventhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Recreated if missing so the mobile check in case 0 has an instance to call.
			if (csWiFiUtils == null) {
				csWiFiUtils = new CSWiFiUtils();
			}
			if (msg == null)
				return;
			switch (msg.what) {
			case 0:
				if (csWiFiUtils.isNetworkAvailable(
						CSInAppPurchaseProductScreen.this,
						"Mobile")) {
					handleBuyService();
				}

				break;
			case 1:
				handleBuyService();
				break;
			}

		}
	};
	
	/**
	 *  Refreshes the screen when the in-app product data is updated
	 *
	 */
	private class CSInAppPurchaseProductsDataUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Rechecks the action, although the filter registered in onResume admits only this
			// one.
			if (intent.getAction().equals("INAPPPRODUCT UPDATE")) {
				// The same refresh as onResume, so new product data updates both the rows and the
				// button state.
				CSInAppPurchaseProductScreen.this.inAppPurchaseProductsListAdapter.notifyDataSetChanged();
				CSInAppPurchaseProductScreen.this.setScreenState();
			}
		}
	}
}
