/*
 * Sets up Pinpoint analytics once for the application and ties its sessions to the app's
 * foreground and background transitions. initializePinpoint builds a Cognito credentials provider
 * and a PinpointManager from the bundled AWS configuration, stores the manager in a public static
 * field that other code reads, and registers a lifecycle helper.
 */
package com.pi.app.gcm;

import android.app.Application;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.mobile.util.AbstractApplicationLifeCycleHelper;
import com.amazonaws.mobileconnectors.pinpoint.PinpointConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;

public class CSAWSPinpointApplication {
	
	public static PinpointManager pinpointManager = null;
	private static AbstractApplicationLifeCycleHelper applicationLifeCycleHelper;
	
	static public void initializePinpoint(Application application) {
	    // Load the AWS configuration
	    AWSConfiguration awsConfiguration = new AWSConfiguration(application.getApplicationContext());
	    // Set up as a credentials provider.
	    CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(application.getApplicationContext(), 
	    		awsConfiguration);
	    
	    PinpointConfiguration config = new PinpointConfiguration(application.getApplicationContext(), 
	    		credentialsProvider, awsConfiguration);
	    
	    pinpointManager = new PinpointManager(config);
	    
	    // Entering the foreground starts a session; entering the background stops it and submits
	    // the recorded events.
	    applicationLifeCycleHelper =
	            new AbstractApplicationLifeCycleHelper(application) {
	                @Override
	                protected void applicationEnteredForeground() {
	                    pinpointManager.getSessionClient().startSession();
	                }

	                @Override
	                protected void applicationEnteredBackground() {
	                    pinpointManager.getSessionClient().stopSession();
	                    pinpointManager.getAnalyticsClient().submitEvents();
	                }
	            };
	    
	  }
	
	 /**
	  * Must follow initializePinpoint, the only place the helper is assigned.
	  */
	 public static void onTrimMemory(int level) {
	        // allow applicationLifeCycleHelper to handle onTrimMemory
	        applicationLifeCycleHelper.handleOnTrimMemory(level);
	    }

}
