package com.pi.app.print;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.pi.app.gcm.CSAWSPinpointApplication;
import com.pi.core.CSMediator;

import java.util.HashMap;

/**
 * The application: app-wide start-up (mediator, Pinpoint) and the analytics trackers.
 */
public class CSAnalyticsCall extends Application {

	/**
	 * The analytics property the trackers report to.
	 */
	private static final String PROPERTY_ID = "UA-00000000-1";

	/**
	 * The trackers the app uses.
	 */
	public enum TrackerName {
		APP_TRACKER
	}

	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		CSMediator.getInstance(this);
		// the opt-out chosen in Settings holds from the start
		GoogleAnalytics.getInstance(this).setAppOptOut(getSharedPreferences("0x2d84b47281c0ef9bL", MODE_PRIVATE).getBoolean("Checked_Analytics", false));
		CSAWSPinpointApplication.initializePinpoint(this);
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		CSAWSPinpointApplication.onTrimMemory(level);
	}

	/**
	 * Returns the tracker of that name, made on first use.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		Tracker tracker = mTrackers.get(trackerId);
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID);
			mTrackers.put(trackerId, tracker);
		}
		return tracker;
	}
}
