/*
 * Registers the device as a virtual Google Cloud Print printer, shares it with a user account,
 * registers for C2DM push messages, records the result on the app's cloud server, and also fetches
 * print jobs and reports job status. The progress of registration is kept as a state string in one
 * private SharedPreferences file, together with the printer id, the shared account and the C2DM
 * registration id. HandleRegister and HandleUnRegister read that state and advance it one stored
 * step at a time, so a call that stops partway resumes from the saved step on the next call. Each
 * GCP request carries a ClientLogin token from login and is judged by the "success" flag of its
 * JSON reply. Cloud-server calls share the static session fields set by initializeCloudConnection
 * and close that session in a finally block, so they must not run concurrently.
 */
package com.pi.app.print.gcp.common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pi.app.print.R;
import com.pi.core.CSMediator;
import com.pi.sdk.cloud.CSCloudServerImpl;
import com.pi.sdk.cloud.common.CSInitialiseSessionResponse;
import com.pi.sdk.cloud.common.GCPRegistrationData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers use the class without creating an instance, and the session
 * fields below are shared by all callers.
 */
public class CSGCPCommonFunctions 
{
	//Application specific update item.
	//Set this string to a common name for your application
	static final String PREFERENCE = "com.printjinni.app";

	//GCP specifics
	static String TAG = "GCPApplication";
	/**
	 * Serves both as the printer owner's login account in defaultLogin and as the C2DM "sender" in
	 * registerc2dm.
	 */
	static String DEFAULT_ACCOUNT_NAME = "print.account@mail.example";// your gcp account name goes here
	/**
	 * Paired with DEFAULT_ACCOUNT_NAME in defaultLogin; every owner-side GCP call depends on this
	 * login succeeding.
	 */
	static String DEFAULT_ACCOUNT_PASSWORD = "YOUR_GCP_PASSWORD";// Your GCP login password goes here
	/**
	 * Returned by getPrinterName, which ignores its context, so this is the name sent when the
	 * printer is registered and recorded on the cloud server.
	 */
	static String DEFAULT_PRINTER_NAME = "PrintJinni";// Name that appearrs on the web interface of google cloud printing
	
	/**
	 * Keys inside the PREFERENCE file; the getters read them with an empty-string default, so a
	 * key that was never written reads as "".
	 */
	static String PREFERENCE_STATE = "GCPRegistrationState";
	static String PREFERENCE_SHARED_ACCOUNT = "GCPSharedAccount";	
	static String PREFERENCE_C2DM_REGID = "GCPC2dmRegistrationId";
	static String PREFERENCE_PRINTER_NAME = "GCPCPrinterId";
	static String PREFERENCE_PRINTER_ID = "GCPCPrinterName";
	
	/**
	 * Returned by getProxyId and sent both as the "proxy" field of printer registration and as
	 * part of the cloud-server registration record.
	 */
	static String PROXY_ID = "YOUR_PROXY_ID"; // This is your application unique ID
	
	//States:
	public static String STATE_NOT_REGISTERED = "NotRegistered";
	/**
	 * The usual register path stores NotRegistered, then PrinterRegistered, then PrinterShared,
	 * and RegistrationComplete once the cloud server holds the record; PrinterUnShared marks an
	 * account switch after the old share was removed. All comparisons use equalsIgnoreCase, and an
	 * unset state ("") matches none of these values.
	 */
	public static String STATE_REGISTERED = "RegistrationComplete";
	public static String STATE_PRINTER_REGISTERED = "PrinterRegistered";
	public static String STATE_PRINTER_SHARED = "PrinterShared";
	public static String STATE_C2DM_REGISTERED = "C2DMRegistered";
	public static String STATE_PRINTER_UNSHARED = "PrinterUnShared";
	
	//Return Values:
	public static int RETVAL_SUCCESS = 0;
	/**
	 * Positive means the operation is still in progress, and negative values are failures; only
	 * RETVAL_FAILURE_USERLOGIN singles out a bad user password.
	 */
	public static int RETVAL_WAIT_FOR_C2DM = 1;
	public static int RETVAL_FAILURE_GENERIC = -1;
	public static int RETVAL_FAILURE_DEFLOGIN = -2;
	public static int RETVAL_FAILURE_USERLOGIN = -3;
	public static int RETVAL_CANCELLED = -4;
	
	/**
	 * Cloud-server session id and hash, written by initializeCloudConnection and read by the three
	 * cloud-server methods; a null _jobID means no session is open.
	 */
	private static String _jobID = null;
	private static String _hash = null;

	/**
	 * Starts the Google Services Framework registration service with the C2DM REGISTER intent; no
	 * registration id is returned here, because C2DM delivers it later by broadcast.
	 */
	private static void registerc2dm(Context context)
	{
		String msgPrefix = "registerc2dm():";
		log(msgPrefix + " Sending REGISTER intent to register device with c2dm server");

		//Create intent
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		// Restricting the intent to this package makes sure only the framework's C2DM service
		// receives the request.
		registrationIntent.setPackage("com.google.android.gsf");

		// Sending the app's Intent into the device's Google Services Framework, via startService()  
		// Identify your application  
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));  

		// Add your E-mail ID that you got in the Request c2dm notification for android  
		registrationIntent.putExtra("sender", DEFAULT_ACCOUNT_NAME);  // Your Google GCP Account ID  

		// Start the service  
		context.startService(registrationIntent);     
	}

	/**
	 * Mirror of registerc2dm with the UNREGISTER action; it sends no sender, and the outcome is
	 * again delivered asynchronously rather than returned.
	 */
	private static void unregisterc2dm(Context context)
	{
		String msgPrefix = "unregisterc2dm():";
		log(msgPrefix + " Sending UNREGISTER intent to unregister device from c2dm server");

		//Create intent
		Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
		unregIntent.setPackage("com.google.android.gsf");

		// Sending the app's Intent into the device's Google Services Framework, via startService()  
		// Identify your application  
		unregIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));  

		// Start the service  
		context.startService(unregIntent);     
	}
	
	/**
	 * Runs the registration steps that remain for the stored state and returns
	 * RETVAL_WAIT_FOR_C2DM, RETVAL_SUCCESS or a negative RETVAL code. For example, from
	 * NotRegistered one call logs in, registers the printer, shares it with accountname, sends the
	 * C2DM request and returns 1. From RegistrationComplete with a different account, it moves the
	 * share to the new account and re-sends the record to the cloud server. With an unset state no
	 * branch matches and it returns RETVAL_SUCCESS.
	 */
	public static int HandleRegister(Context context, String accountname, String password)
	{
		// Left at success only when the stored state matches none of the branches below.
		int returnValue = 0;//default success

		String msgPrefix = "HandleRegister(" + accountname + "): ";

		// An empty token means no login has been made in this call; later branches reuse a token
		// obtained earlier, so one call logs in at most once.
		String authToken = "";
		
		//Register with GCP if not registered
		String printerId = getPrinterId(context);
		
		// These checks are separate ifs, not else-ifs, and each one re-reads the state that the
		// previous branch just wrote, so a single call can walk through several steps.
		if (getState(context).equalsIgnoreCase(STATE_NOT_REGISTERED))
		{
			//Get the authorization token from GCP with default user & password.
			authToken = defaultLogin();
			if (authToken.equalsIgnoreCase(""))
			{
				logError(msgPrefix + "Login to GCP service failed");
				return (RETVAL_FAILURE_DEFLOGIN);
			}
			log(msgPrefix + "Logged in to GCP service");
			
			//Register PrintJinni printer with GCP (single registration per device)
			printerId = registerPrinter(authToken, context);

			// registerPrinter returns "" on any failure; the state stays NotRegistered, so the
			// next call retries the registration.
			if (printerId.equalsIgnoreCase(""))
				return(RETVAL_FAILURE_GENERIC);
			
			// The id is saved before the state is advanced so that later steps, and
			// HandleUnRegister, always find a printer id once the state says the printer exists.
			setPrinterId(context, printerId);
			setState(context, STATE_PRINTER_REGISTERED);

			log(msgPrefix + "PrintJinni virtual printer registered with GCP");
		}

		// Also reached directly when an earlier call stopped after registering, for example
		// because sharing failed; printerId then comes from the preference read at the start.
		if (getState(context).equalsIgnoreCase(STATE_PRINTER_REGISTERED))
		{
			//Get the authorization token from GCP if not yet obtained
			if (authToken == "")
			{
				authToken = defaultLogin();
				if (authToken.equalsIgnoreCase(""))
				{
					logError(msgPrefix + "Login to GCP service failed");
					return (RETVAL_FAILURE_DEFLOGIN);
				}
				log(msgPrefix + "Logged in to GCP service");
			}

			//Send an invite to the user through GCP to start sharing printer with the user. 
			returnValue = shareProxy(authToken, accountname, password, printerId, context);


			// Failure codes from shareProxy are passed through unchanged, so the caller can tell a
			// rejected user password (RETVAL_FAILURE_USERLOGIN) from other errors.
			if (returnValue != RETVAL_SUCCESS)
			{
				logError(msgPrefix + "Printer could not be shared");
				return(returnValue);
			}

			// The account is stored before the state moves on, because the account-switch branch
			// compares against this stored value later.
			setSharedAccount(context, accountname);
			setState(context, STATE_PRINTER_SHARED);
			log(msgPrefix + "Successfully shared account for print.");
		}

		// The C2DM request only starts registration; this method sets no further state on this
		// path and tells the caller to wait for C2DM.
		if (getState(context).equalsIgnoreCase(STATE_PRINTER_SHARED))
		{
			//Now register with c2dm service to get a registrationId
			//which we will store in the cloud server for the current 
			//registration information.
			registerc2dm(context);
			
			returnValue = RETVAL_WAIT_FOR_C2DM;
		}
		else if (getState(context).equalsIgnoreCase(STATE_REGISTERED) || getState(context).equalsIgnoreCase(STATE_PRINTER_UNSHARED))
		{
			//We are already registered.
			//If we changed the shared account, we need to send the new data to the 
			//cloud server replacing the old one. If there is no change, then return success. 
			//If there is an error, we need to let the caller know so they can alter the mapping in the GUI.

			String thisSharedAccount = getSharedAccount(context);
			
			// The comparison ignores case, so a stored "ABC" and a requested "abc" count as the
			// same account and nothing is sent.
			if (thisSharedAccount.equalsIgnoreCase(accountname))
			{
				returnValue = RETVAL_SUCCESS;
			}
			else
			{
				//Unshare the old account and share with the new account.

				//Get the authorization token from GCP if not yet obtained
				if (authToken == "")
				{
					authToken = defaultLogin();
					if (authToken.equalsIgnoreCase(""))
					{
						logError(msgPrefix + "Login to GCP service failed");
						return (RETVAL_FAILURE_DEFLOGIN);
					}
				}
				
				log(msgPrefix + "Logged in to GCP service");
				
				// After an earlier switch that unshared the old account and then failed, the
				// stored account is already "", so a retry skips the unshare and goes straight to
				// sharing.
				if (thisSharedAccount.length() != 0)
				{
					returnValue = unshareProxy(authToken, thisSharedAccount, printerId, context);
					if (returnValue != RETVAL_SUCCESS)
					{
						logError(msgPrefix + "Could not unshare account for previous user.");
						return (returnValue);
					}
					// Clearing the account and recording PrinterUnShared together ensure a retry
					// does not try to unshare the same account again.
					clearSharedAccount(context);
					setState(context, STATE_PRINTER_UNSHARED);
					log(msgPrefix + "unshared printer from old account");
				}

				//Send an invite to the user through GCP to start sharing 
				//printer with the user. 
				returnValue = shareProxy(authToken, accountname,  password, printerId, context);
				
				// Zero is RETVAL_SUCCESS; any other value came from shareProxy and is returned to
				// the caller.
				if (returnValue != 0)
				{
					logError(msgPrefix + "Printer could not be shared");
					return(returnValue);
				}
				
				setSharedAccount(context, accountname);
				log(msgPrefix + "Successfully shared account for print.");
				
				//The printer is now shared with the new account. Send the 
				//new shared account to the cloud server to update the registration.
				log("updating cloud server with new account shared");

				//register the device information with the cloud server
				int rVal = registerDeviceWithCloud(context);

				// registerDeviceWithCloud returns 0 on success; any other value, including the
				// value it uses when no session could be opened, is treated as a failure.
				if (rVal == 0)
				{
					log(msgPrefix + "Updated app server with new shared account");
					setState(context, STATE_REGISTERED);
					returnValue = RETVAL_SUCCESS;
				}
				else
				{
					logError(msgPrefix + "Could not update app server with new shared account. error:" + rVal);
					// Falling back to PrinterRegistered makes the next HandleRegister call share
					// with the account again, set PrinterShared and send a new C2DM registration.
					setState(context, STATE_PRINTER_REGISTERED);
					returnValue = RETVAL_FAILURE_GENERIC;

				}
			}
		}

		return returnValue;
	}
	
	/**
	 * Posts to the GCP unshare endpoint as the printer owner and returns 0 only when the reply's
	 * "success" is true. A reply without that field, a reply that is not JSON, or a network error
	 * all land in the catch block and return RETVAL_FAILURE_GENERIC.
	 */
	private static int unshareProxy(String authToken, String accountname, String printerId, Context context)
	{
		int retVal = 0;
		
		String msgPrefix ="unshareProxy(<auth>" + accountname + "," + printerId + "): ";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		String response = "";
		params.add(new BasicNameValuePair("email", accountname));
		params.add(new BasicNameValuePair("printerid", printerId));

		// Every owner-side GCP request in this class carries this same proxy header plus an
		// Authorization header built from the ClientLogin token.
		headers.add(new BasicNameValuePair("X-CloudPrint-Proxy", "Google-JS"));
		headers.add(new BasicNameValuePair("Authorization", "GoogleLogin auth="+authToken));
		boolean result = false;

		try {
			response = CSCloudServerImpl.gcpPost("https://www.google.com/cloudprint/unshare", params, headers);
			JSONObject jObj;
			jObj = new JSONObject(response);
			result = jObj.getBoolean("success");
			// An explicit false means GCP refused the request, as opposed to a transport or parse
			// error, which is handled by the catch block.
			if (result == false)
			{
				logError(msgPrefix + "unshare failed. http response did not return success");
				return (RETVAL_FAILURE_GENERIC);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logError(msgPrefix + e.getMessage());
			return (RETVAL_FAILURE_GENERIC);
		} 
		
		return retVal;
	}
	
	/**
	 * Logs in as the owner, asks GCP for the pending jobs of the stored printer id, and returns
	 * them as CSGCPJobData entries in reply order. Login, network and parse failures all return
	 * whatever was collected so far, so an empty queue can mean either no jobs or an error. If one
	 * job lacks a required field, parsing stops there, but the jobs already added before it stay
	 * in the returned queue.
	 */
	public static ConcurrentLinkedQueue<CSGCPJobData> fetchJobs(Context context) 
    
    {
		String msgPrefix = "fetchJobs(): ";
		log(msgPrefix + " Fetching jobs...");
		
		ConcurrentLinkedQueue<CSGCPJobData> jobQueue = new ConcurrentLinkedQueue<CSGCPJobData>();
				
		// A fresh login is made on every fetch; no token is cached between calls.
		String authToken = defaultLogin();
		if (authToken.equalsIgnoreCase(""))
		{
			logError(msgPrefix + "Login to GCP service failed");
			return jobQueue;
		}
		log(msgPrefix + "Logged in to GCP service");
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("printerid", getPrinterId(context)));

		headers.add(new BasicNameValuePair("X-CloudPrint-Proxy", "Google-JS"));
		headers.add(new BasicNameValuePair("Authorization", "GoogleLogin auth="+authToken));
		headers.add(new BasicNameValuePair("Accept", "image/jpeg"));
		
		String response = "";
		boolean result = false;
		try {
			response = CSCloudServerImpl.gcpPost("https://www.google.com/cloudprint/fetch", params, headers);
		} catch (Exception e) {
			e.printStackTrace();
			logError(msgPrefix + e.getMessage());
			return jobQueue;
		}
		
				try
				{
				
					JSONObject jObj = new JSONObject(response);
					JSONArray jArray;
					// A false "success" is logged at debug level as an empty job list, not as an
					// error.
					result = jObj.getBoolean("success");
					if (result == false)
						log(msgPrefix + "No jobs to print.");
					else
					{
						jArray = (JSONArray) jObj.get("jobs");
						// This first pass only logs each job's key names; the queue is built in
						// the second loop.
						for (int i=0; i<jArray.length(); i++)
						{
							JSONObject json_data = jArray.getJSONObject(i);
							Iterator keysIterator = json_data.keys();
							while(keysIterator.hasNext())
							{
								log(msgPrefix + " keysIterator.next => " + keysIterator.next());
								
							}
						}
						
						// jobsLog keeps growing and is logged whole on each iteration, so with
						// three jobs the third log line repeats all three.
						String jobsLog = "*****JARRAY*****\n";
								
						for (int i=0; i<jArray.length(); i++)
						{
							JSONObject json_data = jArray.getJSONObject(i);
							// getString throws when a key is missing, so a job without id, title,
							// contentType or fileUrl ends parsing for itself and every later job.
							String fileJobID = json_data.getString("id");
							String fileName = json_data.getString("title");
							String contentType  = json_data.getString("contentType");
							String fileURL  = json_data.getString("fileUrl");
							// A missing page count is stored as Integer.MAX_VALUE.
							int numberOfPages = Integer.MAX_VALUE;
							if (json_data.has("numberOfPages"))
								numberOfPages = json_data.getInt("numberOfPages");
							
							jobsLog = jobsLog.concat("\n Job id: " + fileJobID);
							jobsLog = jobsLog.concat("\n fileName: " + fileName);
							jobsLog = jobsLog.concat("\n contentType: " + contentType);
							jobsLog = jobsLog.concat("\n fileURL: " + fileURL);
							jobsLog = jobsLog.concat("\n numberOfPages: " + numberOfPages);
							
							//Add to job queue
							log(msgPrefix + "Adding job to list");
							log(msgPrefix + jobsLog);
							CSGCPJobData csGCPJobData = new CSGCPJobData(fileJobID, fileName, contentType, fileURL, numberOfPages);
							// The queue is created inside this method and handed to the caller,
							// which becomes its only holder.
							jobQueue.add(csGCPJobData);
						}
				
					}
					
				}catch(Exception e) {
					e.printStackTrace();
					// This error is logged under the tag "GPrint" rather than TAG, so a filter on
					// TAG alone will not show it.
					Log.e("GPrint", "Could not parse job list. Error:" + e.getMessage());
					
					
				}
		
		return jobQueue;
	}
	
	/**
	 * Returns null instead of throwing when the key is missing or its value cannot be read as a
	 * string; the stack trace is still printed.
	 */
	private static String getJSONValue(JSONObject json_data, String key)
	{
		String jobId = null;
		try {
			jobId  = json_data.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobId;
	}

	//This method is used to share the proxy with a user and accept the invite on the user's behalf. 
	private static int shareProxy(String authToken, String accountname, String password, String printerId, Context context)
    {
		// The token and password are left out of the log prefix, so log lines never contain them.
		String msgPrefix ="shareProxy(<auth>" + accountname + ",<password>," + printerId + "): ";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		String response = "";
		params.add(new BasicNameValuePair("printerid", printerId));
		params.add(new BasicNameValuePair("email", accountname));
		// Sharing happens in two steps: the owner invites the account with the APPENDER role, and
		// the method then logs in as that account to accept the invite, so the user never has to
		// accept it manually.
		params.add(new BasicNameValuePair("role", "APPENDER"));

		headers.add(new BasicNameValuePair("X-CloudPrint-Proxy", "Google-JS"));
		headers.add(new BasicNameValuePair("Authorization", "GoogleLogin auth="+authToken));
		boolean result = false;
		try {
			
			response = CSCloudServerImpl.gcpPost("https://www.google.com/cloudprint/share", params, headers);
			JSONObject jObj;
			jObj = new JSONObject(response);
			result = jObj.getBoolean("success");
			if (result == false)
			{
				logError(msgPrefix + "share failed. http response did not return success");
				return (RETVAL_FAILURE_GENERIC);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logError(msgPrefix + "shareProxy failed. Error: " + e.getMessage());
			return (RETVAL_FAILURE_GENERIC);
		} 
		
		log(msgPrefix + "Printer shared. Sending accept call");
		//At this point the printer has been shared by the account owner of the printer
		//We now need to log in as the user and accept this invitation on behalf of the user. 
		String userAccountAuth = login(accountname, password);
		
		// If the user's login fails, the printer is already shared on GCP; this method changes no
		// stored state, so HandleRegister keeps its previous state and retries the whole share
		// next time.
		if (userAccountAuth.equalsIgnoreCase(""))
		{
			logError(msgPrefix + "Login to GCP service for accepting invite failed");
			return RETVAL_FAILURE_USERLOGIN;
		}

		//At this point we are logged in as the user. Accept this invite
		
		params.clear();
		// The lists are cleared before reuse so that the owner's token and the role parameter are
		// not sent along with the user's acceptance request.
		headers.clear();
		
		params.add(new BasicNameValuePair("printerid", printerId));
		params.add(new BasicNameValuePair("email", accountname));
		params.add(new BasicNameValuePair("accept", "true"));
		headers.add(new BasicNameValuePair("X-CloudPrint-Proxy", "Google-JS"));
		headers.add(new BasicNameValuePair("Authorization", "GoogleLogin auth="+userAccountAuth));
		
		try {
						
			response = CSCloudServerImpl.gcpPost("https://www.google.com/cloudprint/processinvite", params, headers);
			JSONObject jObj = new JSONObject(response);
			result = jObj.getBoolean("success");
			if (result == false)
			{
				logError(msgPrefix + "processinvite failed. http response did not return success");
				return (RETVAL_FAILURE_GENERIC);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logError(msgPrefix + "processinvite failed. Error: " + e.getMessage());
			return (RETVAL_FAILURE_GENERIC);
		} 
		
		log(msgPrefix + "Printer share accepted");
		
		return (RETVAL_SUCCESS);
    }

	/*
	 * This function registers this application as a virtual printer with GCP using the
	 * given GCP authorization token. 
	*/
	private static String registerPrinter(String authToken, Context context)
    {
		
		// Builds a multipart/form-data body by hand from the raw capability and default XML
		// resources plus fixed fields, posts it to GCP register, and returns the first printer id
		// in the reply. Every failure, whether reading a resource, the network, JSON parsing, a
		// false "success" or an empty printers array, returns "".
		String printerId;
		
		try {
			log("registerPrinter()");
			
			//Load the capabilities information that goes along with virtual printer
			//This XML file defines the print user interface for your application.
			InputStream caps_fd = context.getResources().openRawResource(R.raw.caps);
			// The buffer is sized by available() and filled with a single read of the raw
			// resource.
			int size = caps_fd.available();
		    byte[] buffer = new byte[size];
		    caps_fd.read(buffer);
		    caps_fd.close();

		    // The bytes are decoded with the platform default charset.
		    String caps = new String(buffer);
		    
			InputStream defs_fd = context.getResources().openRawResource(R.raw.defs);
			size = defs_fd.available();
		    buffer = new byte[size];
		    defs_fd.read(buffer);
		    defs_fd.close();
		    String defs = new String(buffer);
			
		    // A new boundary is generated for each registration, which keeps it from colliding
		    // with text in the XML parts.
		    String boundary = generateRandom();
			
			ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();

			headers.add(new BasicNameValuePair("X-CloudPrint-Proxy", "Google-JS"));
			headers.add(new BasicNameValuePair("Authorization", "GoogleLogin auth="+authToken));
			// Every part delimiter in the body must be "--" followed by exactly this boundary,
			// dashes included, so changing the dash run here means changing every delimiter below
			// as well.
			headers.add(new BasicNameValuePair("Content-Type", "multipart/form-data; boundary=---------------------------" + boundary));
			
			String postDataStr = new String();

			//proxy id 
			postDataStr = postDataStr.concat("-----------------------------" + boundary +"\n");
			postDataStr = postDataStr.concat("Content-Disposition: form-data; name=\"proxy\"\n\n" );
			postDataStr = postDataStr.concat(getProxyId(context));
			postDataStr = postDataStr.concat("\r\n");
			//printer name
			postDataStr = postDataStr.concat("-----------------------------" + boundary +"\n");
			postDataStr = postDataStr.concat("Content-Disposition: form-data; name=\"printer\"\n\n" );
			postDataStr = postDataStr.concat(getPrinterName(context));
			postDataStr = postDataStr.concat("\r\n");
			//printer description
			postDataStr = postDataStr.concat("-----------------------------" + boundary +"\n");
			postDataStr = postDataStr.concat("Content-Disposition: form-data; name=\"description\"\n\n" );
			postDataStr = postDataStr.concat("Example Corp PrintJinni");
			postDataStr = postDataStr.concat("\r\n");
			//status
			postDataStr = postDataStr.concat("-----------------------------" + boundary +"\n");
			postDataStr = postDataStr.concat("Content-Disposition: form-data; name=\"status\"\n\n" );
			postDataStr = postDataStr.concat("0");
			postDataStr = postDataStr.concat("\r\n");
			//location 
			postDataStr = postDataStr.concat("-----------------------------" + boundary +"\n");
			postDataStr = postDataStr.concat("Content-Disposition: form-data; name=\"tag\"\n\n" );
			postDataStr = postDataStr.concat("__cp__location=");
			postDataStr = postDataStr.concat("\r\n");
			//driver name
			postDataStr = postDataStr.concat("-----------------------------" + boundary +"\n");
			postDataStr = postDataStr.concat("Content-Disposition: form-data; name=\"tag\"\n\n" );
			postDataStr = postDataStr.concat("__cp__drivername=Microsoft Office Document Image Writer Driver");
			postDataStr = postDataStr.concat("\r\n");
			//own tag
			postDataStr = postDataStr.concat("-----------------------------" + boundary +"\r\n");
			postDataStr = postDataStr.concat("Content-Disposition: form-data; name=\"tag\"\n\n" );
			postDataStr = postDataStr.concat("^own");
			postDataStr = postDataStr.concat("\r\n");
			//tags hash
			postDataStr = postDataStr.concat("-----------------------------" + boundary +"\n");
			postDataStr = postDataStr.concat("Content-Disposition: form-data; name=\"tag\"\n\n" );
			postDataStr = postDataStr.concat("__cp__tagshash=d5c9b0b87a4cca45b30418fa56b85f7a");
			postDataStr = postDataStr.concat("\r\n");
			//capabilities
			postDataStr = postDataStr.concat("-----------------------------" + boundary +"\n");
			postDataStr = postDataStr.concat("Content-Disposition: form-data; name=\"capabilities\"\n" );
			postDataStr = postDataStr.concat("Content-Type: text/xml\n\n").concat(caps);
			postDataStr = postDataStr.concat("\r\n");
			//defaults
			postDataStr = postDataStr.concat("-----------------------------" + boundary +"\n");
			postDataStr = postDataStr.concat("Content-Disposition: form-data; name=\"defaults\"\n" );
			postDataStr = postDataStr.concat("Content-Type: text/xml\n\n").concat(defs);
			postDataStr = postDataStr.concat("\r\n");
			//caps hash
			postDataStr = postDataStr.concat("-----------------------------" + boundary +"\n");
			postDataStr = postDataStr.concat("Content-Disposition: form-data; name=\"capsHash\"\n\n");
			postDataStr =  postDataStr.concat("__cp__tagshash=449f72f28d8cee99b30d6654ced8b984");
			postDataStr = postDataStr.concat("\r\n");
			//Closing boundary
			postDataStr =  postDataStr.concat("-----------------------------" + boundary +"--");

			// This gcpPost overload takes the ready-made body string instead of name/value
			// parameters.
			String response = CSCloudServerImpl.gcpPost("https://www.google.com/cloudprint/register", postDataStr, headers);
			
			JSONObject jObj = new JSONObject(response);
			JSONArray jArray;
			boolean result = jObj.getBoolean("success");
			// A true "success" is not enough on its own; an empty printers array is also treated
			// as a failure.
			if (result != false)
			{
				jArray = (JSONArray) jObj.get("printers");
				if (jArray.length() == 0)
				{
					logError("RegisterPrinter() Failed. Printer data not found in http response");
					return("");
				}
				
				JSONObject json_data = jArray.getJSONObject(0);
				// Only the first entry of the array is used, because a single printer is
				// registered per call.
				printerId = json_data.getString("id");
			}
			else
			{
				logError("RegisterPrinter() Failed. http response indicated failure");
				return("");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			logError("RegisterPrinter() failed: " + e.getMessage());
			// Any exception inside the block, including one from reading the raw resources, ends
			// the method with "".
			return "";
		}
		
		return printerId;
    }
	
	/**
	 * Produces a hex string from 8 random bytes, used as the multipart boundary. Each byte is
	 * formatted with %x without padding, and negative bytes print as two digits (-1 gives "ff"),
	 * so the bytes 5 and -1 give "5ff". The result is therefore between 8 and 16 characters long.
	 */
	private static String generateRandom()
	{
		String random = "";
		byte [] bytes = new byte[8];
		Random rand = new Random();
		rand.nextBytes(bytes);
		
		for (int i=0; i<8; i++){
			String hex = String.format("%x", bytes[i]);
			random = random.concat(hex);
		}
		return random;
	}
	
	//This function is called to delete the registered virtual printer from the gcp service
	//When the device is un-registered
	public static int HandleUnRegister(Context context)
	{
		// Undoes registration according to the stored state. From RegistrationComplete or
		// C2DMRegistered, a call only sends the C2DM UNREGISTER request and returns
		// RETVAL_WAIT_FOR_C2DM, without changing the state or touching the printer. From
		// PrinterShared or PrinterRegistered, it deletes the GCP printer, clears the stored id and
		// account, resets the state to NotRegistered, and then removes the record from the cloud
		// server. In any other state it goes straight to the cloud-server step.
		int returnValue;
		
		String msgPrefix = "HandleUnRegister(): ";

		String currentState = getState(context);
		
		// In this branch the state is left unchanged, so calling again before the state changes
		// only re-sends the UNREGISTER intent.
		if (getState(context).equalsIgnoreCase(STATE_REGISTERED) || getState(context).equalsIgnoreCase(STATE_C2DM_REGISTERED) )
		{
			//Unregister from c2dm service first before deleting the printer 
			String c2dmRegistrationId = getRegistrationId(context);
			log(msgPrefix + "Device  registered with c2dm server with id: " + c2dmRegistrationId);
			
			unregisterc2dm(context);
			
			//Wait for the c2dm unregistration to complete.
			returnValue = RETVAL_WAIT_FOR_C2DM;
			return returnValue;
		}
		else if ( currentState.equalsIgnoreCase(STATE_PRINTER_SHARED) || currentState.equalsIgnoreCase(STATE_PRINTER_REGISTERED)  )
		{

			//printer has been registered or shared(either case we need to delete the printer)
			String printerId = getPrinterId(context);

			//Get the authorization token from GCP.
			String authToken = defaultLogin();
			if (authToken.equalsIgnoreCase(""))
			{
				logError(msgPrefix + "Login to GCP service failed");
				return (RETVAL_FAILURE_DEFLOGIN);
			}
			log(msgPrefix + "Logged in to GCP service");

			//Delete the printer from the cloud service
			returnValue = deletePrinter(authToken, context, printerId);
			
			// deletePrinter also returns 0 when GCP reports the printer as unknown, so a printer
			// that is already gone does not block unregistration.
			if (returnValue != 0)
			{
				logError(msgPrefix + "Could not delete GCP printer");
				return returnValue;
			}

			// Local data is cleared only after GCP has confirmed the deletion, so a failed delete
			// can be retried with the same printer id.
			clearPrinterId(context);
			clearSharedAccount(context);
			
			setState(context, STATE_NOT_REGISTERED);
			log(msgPrefix + "PrintJinni virtual printer deleted from GCP");
		}

		//Unregister device information from cloud server.
		returnValue = unregisterDeviceFromCloud(context);
		
		//A missing registration on the cloud server also counts as unregistered.
		if ((returnValue == 0) || returnValue == 1)
		{
			log(msgPrefix + "Sent unregister command to cloud server");
			log(msgPrefix + "unregistration complete");
			// A value of 1 is still reported as success; only the log line differs.
			if (returnValue == 1)
				logError(msgPrefix + "registration info for for device was not found in cloud server.");
			returnValue = RETVAL_SUCCESS;

		}
		else
		{
			// This includes the value unregisterDeviceFromCloud uses when no session could be
			// opened.
			logError(msgPrefix + "unregistration from appserver failed. " + returnValue);
			returnValue = RETVAL_FAILURE_GENERIC;
		}
		
		return returnValue;
	}
	
	//This function is used to delete the virtual printer from GCP
	public static int deletePrinter(String authToken, Context context, String printerId)
    {
		// Sends a GET to GCP delete with the printer id. It returns 0 on success or when the
		// message contains "Unknown printer", and RETVAL_FAILURE_GENERIC otherwise. Because
		// "message" is read with getString, a reply that lacks it throws and is also reported as
		// RETVAL_FAILURE_GENERIC.
		int retValue = 0;
		String msgPrefix ="deletePrinter(<authToken>,<context>," + printerId + "):";
				
		try {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
			String response = "";
			params.add(new BasicNameValuePair("printerid", printerId));
		
			headers.add(new BasicNameValuePair("X-CloudPrint-Proxy", "Google-JS"));
			headers.add(new BasicNameValuePair("Authorization", "GoogleLogin auth="+authToken));
					
			// This request uses gcpGet, unlike the other GCP calls in this class, which use
			// gcpPost.
			response = CSCloudServerImpl.gcpGet("https://www.google.com/cloudprint/delete", params, headers);

			JSONObject jObj = new JSONObject(response);
			boolean result = jObj.getBoolean("success");
			String message = jObj.getString("message");
			if (result != false)
			{
				log(msgPrefix + message);
			}
			else
			{
				// The known "printer not found" case is matched on a substring of the message
				// text, so a change in GCP's wording would turn it into a failure.
				if (message.contains("Unknown printer"))
				{
					logError(msgPrefix + "Printer not found");
				}
				else
				{
					logError(msgPrefix + message);
					retValue = RETVAL_FAILURE_GENERIC;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logError(msgPrefix + e.getMessage());
			return (RETVAL_FAILURE_GENERIC);
		} 

		return retValue;
			
    }
	
	/**
	 * Opens a cloud-server session and, when the reply reports error code 0, stores its job id
	 * along with the hash that CSCloudServerImpl.getHash derives from the returned nonce. A null
	 * reply or a non-zero code leaves both fields null, and callers check _jobID to detect this.
	 * NoSuchAlgorithmException is passed on to the callers, which catch Exception.
	 */
	private static void initializeCloudConnection() throws NoSuchAlgorithmException
	{
		//Clear any previous session so that a failed initialisation is seen by the callers
		_jobID = null;
		_hash = null;

		CSInitialiseSessionResponse initialiseSessionResponse;
		initialiseSessionResponse = CSCloudServerImpl.initialiseSessionV3();
		// The null check comes first because initialiseSessionV3 may return null, and calling
		// getErrorCode on it would throw.
		if (initialiseSessionResponse != null  && initialiseSessionResponse.getErrorCode() == 0)
		{
			_jobID = initialiseSessionResponse.getJobID();
			_hash = CSCloudServerImpl.getHash(initialiseSessionResponse.getNounce());
		}
	}
	
	//This method is used to get current registration data from the cloud server
	//Using a deviceID
	public static GCPRegistrationData getRegistrationInfo(Context context)
	{

		// Returns the registration record the cloud server holds for this device id, or null when
		// no session could be opened or an exception was thrown.
		GCPRegistrationData pGCPRegistrationData = null;

		String msgPrefix = "getRegistrationInfo(<context>):";
		log("getting registration information from cloud server");

		try
		{
			log(msgPrefix + "Connecting to cloud...");
			initializeCloudConnection();
			
			if (_jobID == null)
			{
				log(msgPrefix + "initializeCloudConnection failed.");
				return null;
			}
			log(msgPrefix + "Cloud Initialized...");
			
			// The device id from TelephonyManager is the key under which the cloud server stores
			// the record.
			pGCPRegistrationData = CSCloudServerImpl.getGCPRegistrationData(_jobID, _hash, getDeviceId(context));	

		}
		catch(Exception e)
		{
			logError(msgPrefix + e.getMessage());
			return pGCPRegistrationData;
			
		} finally {
			
			// The finally block runs on every exit, including early returns and exceptions; after
			// a failed initialisation _jobID is null, so no close is attempted.
			if (_jobID != null)
				CSCloudServerImpl.closeSession(_jobID);
		}

		return pGCPRegistrationData;
	}

	//This method is used to register the device's GCP registration data along with 
	//the latest c2dm-id with the cloud server
	public static int registerDeviceWithCloud(Context context)
	{
		// Stays 100 when no session could be opened or an exception was thrown; HandleRegister
		// treats every non-zero result as a failure.
		int returnValue = 100;
		
		String msgPrefix = "registerDeviceWithCloud(<context>):";
		log("sending device data to cloud server for registration");
		
		try
		{
			GCPRegistrationData gcpRegistrationData = new GCPRegistrationData();
			
			// The record is built entirely from stored preferences and constants, so these must be
			// saved before this call, as HandleRegister does before calling it.
			gcpRegistrationData._deviceId = getDeviceId(context);
			gcpRegistrationData._printerId = getPrinterId(context);
			gcpRegistrationData._printerName = getPrinterName(context);
			gcpRegistrationData._proxyId = getProxyId(context);
			gcpRegistrationData._sharedAccount = getSharedAccount(context);
			// This is "" if no C2DM registration id has been stored yet.
			gcpRegistrationData._C2DMRegId = getRegistrationId(context);
			
			log(msgPrefix + "Connecting to cloud...");
			initializeCloudConnection();
			
			if (_jobID == null)
			{
				log(msgPrefix + "initializeCloudConnection failed.");
				return returnValue;
			}
			log(msgPrefix + "Cloud Initialized...");
			
			// The app version from CSMediator is sent along with the record.
			returnValue = CSCloudServerImpl.registerGCP(_jobID, _hash, gcpRegistrationData, CSMediator.getVersion(), 10);

		}
		catch(Exception e)
		{
			logError(msgPrefix + e.getMessage());
			return returnValue;
			
		}  finally {
			
			if (_jobID!= null)
				CSCloudServerImpl.closeSession(_jobID);
		}

		return returnValue;
	}
	
	//This method is used to unregister registered device from cloud server
	public static int unregisterDeviceFromCloud(Context context)
	{
		// Returns 100 when no session could be opened or an exception was thrown; otherwise it
		// returns unregisterGCP's code, where HandleUnRegister also accepts 1.
		int returnValue = 100;
		
		String msgPrefix = "unregisterDeviceFromCloud(<context>):";
		log("unregistering device from cloud server");
		
		try
		{			
			log(msgPrefix + "Connecting to cloud...");
			initializeCloudConnection();
			
			if (_jobID == null)
			{
				log(msgPrefix + "initializeCloudConnection failed.");
				return returnValue;
			}
			log(msgPrefix + "Cloud Initialized...");
			
			// The record is removed by device id alone; no printer or account data is sent.
			returnValue = CSCloudServerImpl.unregisterGCP(_jobID, _hash, getDeviceId(context));

		}
		catch(Exception e)
		{
			logError(msgPrefix + e.getMessage());
			return returnValue;
			
		} finally {
			
			if (_jobID != null)
				CSCloudServerImpl.closeSession(_jobID);
			
		}

		return returnValue;
	}

	/**
	 * The owner's token, used for every printer-side request; it is "" when login fails, and
	 * callers check for that.
	 */
	static String defaultLogin()
	{
		return(login( DEFAULT_ACCOUNT_NAME, DEFAULT_ACCOUNT_PASSWORD));
	}
	
	/**
	 * Splits a key=value body into pairs, one per line, keeping only lines that split into exactly
	 * two tokens. For example, "Auth=abc" gives (Auth, abc), while "a=b=c" and "Auth=" are
	 * dropped; the latter because String.split removes the trailing empty token, leaving one.
	 */
	private static ArrayList<NameValuePair> getRetParams(String response)
	{
		BufferedReader reader = new BufferedReader(new StringReader(response));
		ArrayList<NameValuePair> retVals = new ArrayList<NameValuePair>();
		String line = "";
    	try {
			while ((line = reader.readLine()) != null)
		    {
				String delims = "=";
				String[] tokens = line.split(delims);
				if (tokens.length == 2)
				{
					retVals.add(new BasicNameValuePair(tokens[0], tokens[1]));
				}
		    }
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
		
		return retVals;
	
	}
	/**
	 * Posts account credentials to the ClientLogin endpoint for the cloudprint service and returns
	 * the value of the first "Auth" line, matched without regard to case. It returns "" on a
	 * network error or when the reply has no usable Auth line, which is the failure signal every
	 * caller checks.
	 */
	private static String login(String account, String password)
    {
		String msgPrefix = "login(" + account + "<password>): ";
		String auth = "";

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		String response = "";

		params.add(new BasicNameValuePair("accountType", "HOSTED_OR_GOOGLE"));
		params.add(new BasicNameValuePair("Email", account));
		params.add(new BasicNameValuePair("Passwd", password));
		params.add(new BasicNameValuePair("service", "cloudprint"));
		params.add(new BasicNameValuePair("source", "companyName-applicationName-versionID"));

		headers.add(new BasicNameValuePair("Content-Type", "application/x-www-form-urlencoded"));
		
		try {
			response = CSCloudServerImpl.gcpPost("https://www.google.com/accounts/ClientLogin", params, headers);
		} catch (Exception e) {
			e.printStackTrace();
			logError(msgPrefix + e.getMessage());
			return "";
		} 

		ArrayList<NameValuePair> retParams = getRetParams(response);
		for (int i=0; i<retParams.size(); i++)
		{
			NameValuePair retParam = retParams.get(i);
			if (retParam.getName().equalsIgnoreCase("Auth"))
			{
				auth = retParam.getValue();
				break;
			}
		}
		// An empty value here means either that no Auth line was found or that Auth matched with
		// an empty value.
		if (auth.compareTo("") == 0)
		{
			logError(msgPrefix + "Empty auth returned");
			return("");
		}

		log(msgPrefix + "Login to GCP service successful");
		return auth;

    }
	
	public static String getRegistrationId(Context context)
	{
		// Every preference accessor opens the same PREFERENCE file in MODE_PRIVATE, which is how
		// the registration steps share state across calls and processes of the app.
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		String registrationId = prefs.getString(PREFERENCE_C2DM_REGID, "");
		return registrationId;
	}

	public static void clearRegistrationId(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Clearing writes "" rather than removing the key, so a getter cannot tell a cleared value
		// from one never set; commit writes synchronously and its result is ignored.
		editor.putString(PREFERENCE_C2DM_REGID,"");
		editor.commit();
	
	}

	public static void setRegistrationId(Context context, String registrationId)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREFERENCE_C2DM_REGID,registrationId);
		editor.commit();
	}

	public static void setPrinterName(Context context, String printerName)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREFERENCE_PRINTER_NAME,printerName);
		editor.commit();

	}

	/**
	 * Returns the constant regardless of context.
	 */
	public static String getPrinterName(Context context)
	{
		String printerName = DEFAULT_PRINTER_NAME;
		return(printerName);
	
	}

	/**
	 * The result may be null on devices without telephony, and the call needs the READ_PHONE_STATE
	 * permission; the value serves as the device key on the cloud server.
	 */
	public static String getDeviceId(Context context)
	{
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
		return telephonyManager.getDeviceId(); 
	}

	public static String getPrinterId(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		// Returns "" when no printer has been registered or after clearPrinterId.
		String printerId = prefs.getString(PREFERENCE_PRINTER_ID, "");
		return printerId;
	}

	public static void clearPrinterId(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREFERENCE_PRINTER_ID,"");
		editor.commit();

	}

	public static void setPrinterId(Context context, String printerId)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREFERENCE_PRINTER_ID,printerId);
		editor.commit();

	}

	public static String getProxyId(Context context)
	{
		String proxyId = PROXY_ID;
		return(proxyId);
	}

	public static String getSharedAccount(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		String sharedAccount = prefs.getString(PREFERENCE_SHARED_ACCOUNT, "");
		return sharedAccount;
	}

	public static void clearSharedAccount(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREFERENCE_SHARED_ACCOUNT,"");
		editor.commit();

	}

	public static void setSharedAccount(Context context, String accountName)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREFERENCE_SHARED_ACCOUNT, accountName);
		editor.commit();
	}

	/**
	 * Returns "" until a state has been stored, and "" matches none of the STATE_ constants.
	 */
	public static String getState(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		return prefs.getString(PREFERENCE_STATE, "");
	}

	public static void clearState(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// After clearState, HandleRegister and HandleUnRegister see an unset state and skip every
		// step that depends on it.
		editor.putString(PREFERENCE_STATE, "");
		editor.commit();
	}

	public static void setState(Context context, String state)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREFERENCE_STATE, state);
		editor.commit();
	}

	public static void logError(String msg)
	{
		// Errors are logged under TAG with a leading space, at error level; log below uses debug
		// level.
		Log.e(TAG, " " + msg);
	}

	public static void log(String msg)
	{
		Log.d(TAG, " " + msg);
	}

	/**
	 * The number is appended without a separator, so 5 is logged as "Progress message5".
	 */
	public static void handleHandlermesg(int failure) {
		log("Progress message" + failure);
		
	}

	/**
	 * Logs in as the owner and sends a GET to GCP control with the job id and status through
	 * CSGCPClient. It returns RETVAL_FAILURE_DEFLOGIN when login fails and -1 when Execute throws.
	 * The response body is not examined, so 0 only means the request completed without an
	 * exception.
	 */
	public static int updateJobStatus(String statusStr, String jobID) {
		
		log("updateJobStatus is CALLED = " + jobID + ":" + statusStr );
		
		
		// Each status update makes its own login; no token is shared with fetchJobs.
		String authToken = defaultLogin();
		
		if (authToken.equalsIgnoreCase(""))
		{
			logError("Login to GCP service failed");
			return (RETVAL_FAILURE_DEFLOGIN);
		}
		
		//Initialize a client for the job control request.
		CSGCPClient client = new CSGCPClient("https://www.google.com/cloudprint/control");		
		
		//Add parameters
		client.AddHeader("X-CloudPrint-Proxy", "Google-JS");
		client.AddHeader("Authorization", "GoogleLogin auth="+authToken);
		client.AddParam("jobid", jobID);
		client.AddParam("status" , statusStr);
		client.AddParam("code", "");
		client.AddParam("message", "Demo" );
		
		
		//Execute the request.
		try {
			// Exceptions from Execute are caught here and reported as -1, which equals
			// RETVAL_FAILURE_GENERIC.
			client.Execute(CSGCPClient.RequestMethod.GET);
		} catch (Exception e) {
			e.printStackTrace();
			log("updateStatus failed. Error: " + e.getMessage());
			return -1;
		} 
		
		log("updateStatus Done : " + jobID + ":" + statusStr );
		
		// Success is returned without reading any GCP reply.
		return 0;
	}
}
