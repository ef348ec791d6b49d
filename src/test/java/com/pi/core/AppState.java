package com.pi.core;

import android.content.Context;

import java.lang.reflect.Field;

/** The app's state for a test: a new process, which reads the stored registration status again. */
public class AppState {

	/** Ends the process as the registration manager knows it: its next use reads the stored status. */
	public static void end() throws Exception {
		Field manager = CSSubscriptionsManager.class.getDeclaredField("subscriptionManager");
		manager.setAccessible(true);
		manager.set(null, null);
	}

	/** Starts the registration manager anew; registered puts the test just behind the registration check. */
	public static CSSubscriptionsManager restart(Context context, boolean registered) throws Exception {
		end();
		CSSubscriptionsManager subscriptionsManager = CSMediator.getInstance(context).getSubscriptionsManager(context);
		if (registered)
			CSSubscriptionsManager.setBaseRegistrationComplete(context);
		return subscriptionsManager;
	}
}
