package com.pi.app.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Empty override; token refresh handling is in RegistrationIntentService.
 */
public class MyInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "MyInstanceIDLS";
    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
    }
}
