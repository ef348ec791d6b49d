package com.pi.app.gcm;

import android.util.Log;

import com.amazonaws.mobileconnectors.pinpoint.targeting.endpointProfile.EndpointProfile;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.pi.sdk.discovery.CSNetworkDevicesInterface;

/**
 * This class is responsible to respond when a new token is issued for this device.
 * 1. Update the device endpoint with the new token.
 * 2. Update the DMS with the new token by posting another message.
 */
public class RegistrationIntentService extends FirebaseInstanceIdService {

    private static final String TAG = "RegIntentService";

    /**
     * Instance id refresh
     */
    @Override
    public void onTokenRefresh() {

     // Fetch the new token.
        String token= FirebaseInstanceId.getInstance().getToken();

        // The token is stored on the device first, so it is kept even if the Pinpoint or DMS
        // updates below throw.
        CSNetworkDevicesInterface.setGCMValue(this,token); // Set the token value in device
     // Get the current endpoint profile
        EndpointProfile epr = CSAWSPinpointApplication.pinpointManager.getTargetingClient().currentEndpoint();
        String endpointId=epr.getEndpointId();
        String applicationId=epr.getApplicationId();

        Log.d(TAG,"Refreshed token received");
        Log.d(TAG,"Endpoint Id: "+ endpointId);
        Log.d(TAG,"Application Id: "+ applicationId);



        // The current endpoint does not change, but the token has changed. Just keep it in sync.
        CSAWSPinpointApplication.pinpointManager.getNotificationClient().registerGCMDeviceToken(token); // Update device token


        // Send the new token to DMS as well.
        CSAWSPinpointInform.dmsUpdateNotificationDetails(this,token,endpointId,applicationId);

    }
}
