/*
 * Handles subscription loading, user registration and receipt upload against the cloud server in a
 * background IntentService, choosing the work by the intent's action string. Cloud calls need a
 * session: initializeCloudConnection stores a jobID and a hash in fields, and later calls pass
 * both values. Each loading or sending pass closes the session in a finally block. The
 * registration paths broadcast start and end actions around the server result, and a successful
 * receipt upload triggers a fresh subscription load in a new session.
 */
package com.pi.sdk.subscription;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alvevio.photoshare.utils.CSLogger;
import com.pi.app.common.CSUIUtils;
import com.pi.core.CSInAppPurchaseProductInfo;
import com.pi.core.CSMediator;
import com.pi.core.CSSubscriptionInfo;
import com.pi.core.CSSubscriptionsManager;
import com.pi.core.CSTransactionReceiptInfo;
import com.pi.sdk.cloud.CSCloudServerImpl;
import com.pi.sdk.cloud.common.CSEnrollUserResponse;
import com.pi.sdk.cloud.common.CSInAppPurchaseProductsResponse;
import com.pi.sdk.cloud.common.CSInitialiseSessionResponse;
import com.pi.sdk.cloud.common.CSSubscriptionInfoResponse;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class CSSubscriptionService extends IntentService {
	CSMediator mediator;
	CSSubscriptionsManager subscriptionsManager;
	/**
	 * These hold the session state written by initializeCloudConnection and read by every later
	 * cloud call. onCreate resets both to null.
	 */
	String jobID = null;
	String hash = null;
	ArrayList<CSTransactionReceiptInfo> transactionReceiptList;
	private static SharedPreferences _printJinniSharedPreferences;
	public CSSubscriptionService() {
		super("SubscriptionServices");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mediator = CSMediator.getInstance(this);
		subscriptionsManager = mediator.getSubscriptionsManager(this);
		jobID = null;
		hash = null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onHandleIntent(Intent intent) {
		// Each action is tested separately against an exact string, including the leading space in
		// " MAIN REGISTER APP".
		if(intent.getAction().equals("LOAD SUBSCRIPTIONS")){
			loadSubscriptions();
		}
		if(intent.getAction().equals("REGISTER APP")){
			doRegistration();
		}	
		if(intent.getAction().equals(" MAIN REGISTER APP")){
			doMainRegistration();
		}
		//This action is to send transaction receipts to cloud server.
		if(intent.getAction().equals("SEND TRANSACTION RECEIPT")){
		   // The receipts are copied into a new ArrayList, which the upload loop reads by index.
		   ArrayList<CSTransactionReceiptInfo> transactionReceiptList = new ArrayList<CSTransactionReceiptInfo>((List<CSTransactionReceiptInfo>) intent.getSerializableExtra("TranctionReceiptsList"));
		   sendTransactionreceiptToserver(transactionReceiptList);
		}
	}

	private void doRegistration() {
		// Enrolls using the stored base registration email and the app version.
		CSEnrollUserResponse csEnrollUserResponse = CSCloudServerImpl.sendUserRegistrationToCloudServer(subscriptionsManager.getBaseRegistrationEmail(), CSMediator.getVersion());
		// The start broadcast is sent only after the server call has already returned.
		sendBroadcast(new Intent("BASE REGISTRATION START"));
		// An error code of 0 stores the returned PIN and reloads subscriptions. Any other result,
		// including no response, clears the PIN to null.
		if(csEnrollUserResponse != null && csEnrollUserResponse.getErrorCode() == 0){
			subscriptionsManager.setBaseRegistrationPIN(this, csEnrollUserResponse.getRegisterCode());
			loadSubscriptions();
		}else{
			subscriptionsManager.setBaseRegistrationPIN(this, null);
		}
		sendBroadcast(new Intent("BASE REGISTRATION END"));
	}
	
	/**
	 * Follows the same flow as doRegistration, but it writes the PIN to shared preferences under
	 * "Register_pin" and ends with the " MAIN BASE REGISTRATION END" broadcast.
	 */
	private void doMainRegistration() {
		CSEnrollUserResponse csEnrollUserResponse = CSCloudServerImpl.sendUserRegistrationToCloudServer(subscriptionsManager.getBaseRegistrationEmail(), CSMediator.getVersion());
		sendBroadcast(new Intent("BASE REGISTRATION START"));
		if(csEnrollUserResponse != null && csEnrollUserResponse.getErrorCode() == 0){
			System.out.println("fb orrrrr  google");
			// Mode 0 is Context.MODE_PRIVATE, and commit() writes the preference synchronously
			// before subscriptions load.
			_printJinniSharedPreferences = this.getSharedPreferences("0x2d84b47281c0ef9bL",
					0);			
			 _printJinniSharedPreferences.edit().putString("Register_pin", csEnrollUserResponse.getRegisterCode()).commit();
			loadSubscriptions();
		}else{
			_printJinniSharedPreferences = this.getSharedPreferences("0x2d84b47281c0ef9bL",
					0);			
			 _printJinniSharedPreferences.edit().putString("Register_pin",null).commit();
		}
		sendBroadcast(new Intent(" MAIN BASE REGISTRATION END"));
	}

	private void loadSubscriptions() {
		loadCloudSubscriptions();		
	}

	private void loadCloudSubscriptions() {
		try {
			initializeCloudConnection();

			// A null jobID means no session was opened, so there is nothing to query, and the
			// finally block also skips closeSession.
			if(jobID == null)
				return;

			Vector<CSSubscriptionInfo> subscriptionsList = getCloudSubscriptionInfo(CSMediator.getDeviceId(), 10, CSUIUtils.getLocalisationCode(), CSMediator.getVersion());
			if(subscriptionsList == null)
				return;
			// The subscriptions are stored before any products are fetched, so they are kept even
			// if a product lookup fails later.
			subscriptionsManager.addSubscriptions(this, subscriptionsList);

			Enumeration<CSSubscriptionInfo> subscriptions = subscriptionsList.elements();
			while(subscriptions.hasMoreElements()){
				CSSubscriptionInfo si = subscriptions.nextElement();
				CSLogger.log("Service: "+ si.getServiceName() + " Expiry: "+ si.getExpiryDate() + " : Warning: " + si.getWarningDate() + " : Message: " + si.getErrorMessage() + " : Status: " + si.getStatus());

				try {
					// Products are fetched per service. A NoProductsForServiceException stores the
					// server's message for that service only, and the loop goes on with the other
					// services.
					Vector<CSInAppPurchaseProductInfo> inAppPurchaseProductsList = getInAppPurchaseProducts(10, CSUIUtils.getLocalisationCode(), CSMediator.getVersion(), si.getServiceName());
					if(inAppPurchaseProductsList != null)
						subscriptionsManager.addProducts(this, si.getServiceName(), inAppPurchaseProductsList);
				} catch (NoProductsForServiceException e) {
					subscriptionsManager.setErrorMessage(this, si.getServiceName(), e.getMessage());
				}
			}
		}
		catch (Exception ex) {

		}
		finally{
			// The session is closed on every exit path once a jobID exists, including early
			// returns and swallowed exceptions.
			if(jobID != null)
				CSCloudServerImpl.closeSession(jobID);
		}
	}
	
	
	// This method sends transaction receipts to the cloud server.
		private void sendTransactionreceiptToserver(ArrayList<CSTransactionReceiptInfo> transactionReceiptList) {
			// This is set once any receipt is accepted, and it decides whether subscriptions are
			// reloaded at the end.
			boolean transactionSent = false;
			try {
				initializeCloudConnection();
                  for(int i=0;i<transactionReceiptList.size();i++){
					// Every receipt is sent under the same session and hash.
					CSSubscriptionInfoResponse csSubscriptionInfoResponse = CSCloudServerImpl.sendTransactionReceipt(CSMediator.getDeviceId(),jobID,hash,
							10, CSUIUtils.getLocalisationCode(),CSMediator.getVersion(),
							transactionReceiptList.get(i).getTransactionReceipt());
					// delete the transaction id from local sqlite.
					if(csSubscriptionInfoResponse != null && csSubscriptionInfoResponse.getErrorCode() == 0){
						    	// Only receipts the server accepted are removed from local
						    	// storage. Rejected ones are kept for a later run.
						    	transactionSent = true;
						    	subscriptionsManager.removeTransactionReceipt(this, transactionReceiptList.get(i));
					}
                  }
			} catch (Exception e) {

			}finally{
				if(jobID != null)
					CSCloudServerImpl.closeSession(jobID);
			}
			// The reload runs after this session has closed, and loadCloudSubscriptions opens its
			// own session.
			if(transactionSent){
				loadCloudSubscriptions();
			}
		}

	private void initializeCloudConnection() throws NoSuchAlgorithmException {
		CSInitialiseSessionResponse initialiseSessionResponse = CSCloudServerImpl.initialiseSessionV3();
		// When initialisation fails, jobID and hash keep whatever values they already had.
		if (initialiseSessionResponse != null && initialiseSessionResponse.getErrorCode() == 0) {
			jobID = initialiseSessionResponse.getJobID();
			// The hash is derived from the nonce that the server returned for this session.
			hash = CSCloudServerImpl.getHash(initialiseSessionResponse.getNounce());
		}
	}

	private Vector<CSSubscriptionInfo> getCloudSubscriptionInfo(String deviceID, int applicationType, int localizationCode, String version){
		CSSubscriptionInfoResponse csSubscriptionInfoResponse = CSCloudServerImpl.checkSubscriptionValidity(deviceID, jobID, hash, applicationType, localizationCode, version);
		// A non-zero error code returns null, which makes loadCloudSubscriptions stop before
		// storing anything.
		if(csSubscriptionInfoResponse.getErrorCode() != 0)
			return null;
		return csSubscriptionInfoResponse.getSubscriptionInfoList();
	}

	private Vector<CSInAppPurchaseProductInfo> getInAppPurchaseProducts(int applicationType, int localisationCode, String version, String serviceName)throws NoProductsForServiceException{
		CSInAppPurchaseProductsResponse csInAppPurchaseProductsResponse = CSCloudServerImpl.getInAppPurchaseProducts(jobID, hash, applicationType, localisationCode, version, serviceName);
		// A non-zero error code becomes an exception carrying the server's message, which the
		// caller records for that service.
		if(csInAppPurchaseProductsResponse.getErrorCode() != 0)
			throw new NoProductsForServiceException(csInAppPurchaseProductsResponse.getErrorMessage());
		return csInAppPurchaseProductsResponse.getCSInAppPurchaseProductsInfoVector();
	}
}
