// Stand-in for the Firebase instance-ID service (not served at a version with this class): each start reports a token refresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

	public void onTokenRefresh() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onTokenRefresh();
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
