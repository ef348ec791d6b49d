/*
 * Runs cloud-print registration work off the main thread. Each incoming intent action selects one
 * step, and each step reports back by sending a broadcast. Initialization reads the stored
 * registration state and, on first use, seeds it from the SDK's registration info. Register and
 * unregister hand off to CSGCPCommonFunctions and forward its integer result.
 */
package com.pi.app.print.gcp.services;

import android.app.IntentService;
import android.content.Intent;

import com.pi.app.print.gcp.common.CSGCPCommonFunctions;
import com.pi.core.CSMediator;
import com.pi.sdk.cloud.common.GCPRegistrationData;

public class CSGCPRegistrationService extends IntentService {
    CSMediator mediator;
    String jobID = null;
    String hash = null;

    public CSGCPRegistrationService() {
        super("GCPRegistrationServices");
    }

    @Override
    public void onCreate() {
    	super.onCreate();
    	mediator = CSMediator.getInstance(this);
    	
    	jobID = null;
        hash = null;
    }
    
    @Override
    protected void onHandleIntent(Intent workIntent) {		
		// IntentService calls this on its worker thread, one intent at a time. The three checks
		// are separate ifs, but the action strings differ, so at most one branch runs per intent.
		if (workIntent.getAction().equals("GCP INITITIALIZE STATE")) {
			initializeState();
		}
		if (workIntent.getAction().equals("GCP REGISTER DEVICE")) {
			int returnValue = CSGCPCommonFunctions.registerDeviceWithCloud(this);
			Intent registerDeviceReturnIntent = new Intent("GCP REGISTER DEVICE RETURN");
			// The result of registerDeviceWithCloud is passed on unchanged under the extra key
			// returnValue; the unregister branch uses the same key on its own return action.
			registerDeviceReturnIntent.putExtra("returnValue", returnValue);
			sendBroadcast(registerDeviceReturnIntent);			
		}
		if (workIntent.getAction().equals("GCP UNREGISTER DEVICE")) {
			int returnValue = CSGCPCommonFunctions.HandleUnRegister(this);
			Intent registerDeviceReturnIntent = new Intent("GCP UNREGISTER DEVICE RETURN");
			registerDeviceReturnIntent.putExtra("returnValue", returnValue);
			sendBroadcast(registerDeviceReturnIntent);			
		}
	}    
	    
    
    private void initializeState() {
    	String currentState = CSGCPCommonFunctions.getState(this);
    	CSGCPCommonFunctions.log("current state: " + currentState);
    	// Acts only when getState returns the empty string; any other stored state leaves
    	// everything untouched and sends no broadcast.
    	if("".equals(currentState)) { // ensure first timer in GCP land.
    		GCPRegistrationData regData = CSGCPCommonFunctions.getRegistrationInfo(this);
    		// A null result, or a status other than 1 or 0, writes no state and sends no return
    		// broadcast, so a listener waiting for GCP INITITIALIZE STATE RETURN hears nothing.
    		if(regData != null) {
    			if(regData.status == 1) { // device not registered with cloud
    				CSGCPCommonFunctions.setState(this, CSGCPCommonFunctions.STATE_NOT_REGISTERED);
    				Intent initializeStateIntent = new Intent("GCP INITITIALIZE STATE RETURN");
    		        sendBroadcast(initializeStateIntent);
    			} else 	if(regData.status == 0) { // Device registered with cloud
    				CSGCPCommonFunctions.setPrinterId(this, regData._printerId);
    				CSGCPCommonFunctions.setPrinterName(this, regData._printerName);
    				CSGCPCommonFunctions.setSharedAccount(this, regData._sharedAccount);
    			    CSGCPCommonFunctions.setRegistrationId(this, regData._C2DMRegId);
    				// The state is written only after the printer id, name, shared account and
    				// registration id are stored.
    				CSGCPCommonFunctions.setState(this, CSGCPCommonFunctions.STATE_REGISTERED);
    				Intent initializeStateIntent = new Intent("GCP INITITIALIZE STATE RETURN");
    		        sendBroadcast(initializeStateIntent);
    			}
    		}    		
    	}   	 
    }
}
