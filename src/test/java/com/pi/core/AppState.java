package com.pi.core;

import android.content.Context;

import com.pi.app.print.CSProcessRootActivity;

import java.lang.reflect.Field;

/** The app's state for a test: a new process, which reads the stored registration status again. */
public class AppState {

	/** Starts the registration manager anew; registered puts the test just behind the registration check. */
	public static CSSubscriptionsManager restart(Context context, boolean registered) throws Exception {
		Field manager = CSSubscriptionsManager.class.getDeclaredField("subscriptionManager");
		manager.setAccessible(true);
		manager.set(null, null);
		CSSubscriptionsManager subscriptionsManager = CSMediator.getInstance(context).getSubscriptionsManager(context);
		if (registered)
			CSSubscriptionsManager.setBaseRegistrationComplete(context);
		return subscriptionsManager;
	}

	/** Ends the app's process: its singletons go, so the next test's start builds them from its own context and preferences. */
	public static void end() throws Exception {
		for (Field field : new Field[] { CSMediator.class.getDeclaredField("mediator"), CSSubscriptionsManager.class.getDeclaredField("subscriptionManager") }) {
			field.setAccessible(true);
			field.set(null, null);
		}
		CSProcessRootActivity.isRunning = false;
	}
}
