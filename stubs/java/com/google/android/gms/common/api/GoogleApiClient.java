// Stand-in for the Google Play services API client (not served by any registry): connects on the main looper; a client with Plus.API connects only when a test has signed an account in (Plus.AccountApi.setDefaultAccount), otherwise it fails with SERVICE_MISSING and no resolution.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.Plus;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final List<Api> apis = new ArrayList<Api>();
	private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
	private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean connected;
	private volatile boolean connecting;

	private final Runnable connectTask = new Runnable() {
		@Override
		public void run() {
			connecting = false;
			if (apis.contains(Plus.API) && Plus.AccountApi.getDefaultAccount() == null) {
				ConnectionResult result = new ConnectionResult(ConnectionResult.SERVICE_MISSING);
				for (OnConnectionFailedListener listener : failedListeners) {
					listener.onConnectionFailed(result);
				}
			} else {
				connected = true;
				for (ConnectionCallbacks callbacks : connectionCallbacks) {
					callbacks.onConnected(null);
				}
			}
		}
	};

	public void connect() {
		if (connected || connecting) {
			return;
		}
		connecting = true;
		handler.post(connectTask);
	}

	public void disconnect() {
		handler.removeCallbacks(connectTask);
		connecting = false;
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}

	public static class Builder {

		private final GoogleApiClient client = new GoogleApiClient();

		public Builder(Context context) {
		}

		public Builder addApi(Api api) {
			client.apis.add(api);
			return this;
		}

		public Builder addScope(String scope) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			client.connectionCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			client.failedListeners.add(listener);
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}
}
