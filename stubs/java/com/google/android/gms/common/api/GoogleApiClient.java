// Stand-in for the Google Play services API client (not served by any registry): connects on the main looper; a client with Plus.API connects only when a person is signed in: one a test signed in (Plus.AccountApi.setDefaultAccount), or the device's Google account when the app connects again after a failed connection (the user asked to sign in); otherwise it fails with SERVICE_MISSING and no resolution.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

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
	private Context context;
	private volatile boolean connected;
	private volatile boolean connecting;
	private boolean failed;

	private final Runnable connectTask = new Runnable() {
		@Override
		public void run() {
			connecting = false;
			Account[] device = AccountManager.get(context).getAccountsByType("com.google");
			if (apis.contains(Plus.API) && Plus.AccountApi.getDefaultAccount() == null && failed && device.length > 0) {
				String id = Long.toString(device[0].name.hashCode() & 0xffffffffL);
				Plus.AccountApi.setDefaultAccount(new Person(id, device[0].name.split("@")[0], "https://plus.google.com/" + id));
			}
			if (apis.contains(Plus.API) && Plus.AccountApi.getDefaultAccount() == null) {
				failed = true;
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
			client.context = context;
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
