// Stand-in for Firebase Cloud Messaging (not served at a version with these classes): a push message's data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

	private final Map<String, String> data = new HashMap<String, String>();

	public RemoteMessage(Bundle bundle) {
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				data.put(key, String.valueOf(bundle.get(key)));
			}
		}
	}

	public Map<String, String> getData() {
		return data;
	}
}
