package com.pi.app.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.pi.app.print.onboarding.TestCordovaActivity;
import com.pi.core.CSMediator;

import host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Rule
	public PrintJobs jobs = new PrintJobs();

	@Test
	public void launcherShowsOnboardingEulaThenHomeButtons() throws Exception {
		AppHost host = new AppHost();
		host.launch(null);
		assertEquals(TestCordovaActivity.class, host.top().getClass());
		host.js("myJSInterface2.exitPage");
		assertEquals(CSHomeScreen.class, host.top().getClass());
		assertTrue(host.find("continue_btn").isShown() && !host.find("continue_btn").isEnabled());
		host.tap("TextView5");
		assertEquals(CSViewEulaScreen.class, host.top().getClass());
		host.back();
		host.tap("duplexcheckBox");
		host.tap("continue_btn");
		assertTrue(host.dialogs().isEmpty());
		for (String button : new String[] { "imagebar11", "imagebar12", "imagebar31", "imagebar2", "imagebar5", "imagebar6", "imagebar32", "imagebar4", "about_btn", "setting_btn" })
			assertTrue(button, host.find(button).isShown());
	}

	@Test
	public void aboutSettingsAndOtherAppsFromHome() throws Exception {
		AppHost host = jobs.app(null, null, 0);
		host.launch(null);
		host.tap("about_btn");
		host.tap("about_screen_btn");
		assertTrue(host.describe().contains("End User License Agreement"));
		host.back();
		host.tap("privacy_screen_btn");
		assertEquals(Intent.ACTION_VIEW, host.outside.get(host.outside.size() - 1).getAction());
		host.back();
		host.tap("setting_btn");
		host.tap("AnalyticsCheck");
		assertTrue(GoogleAnalytics.getInstance(host.top()).getAppOptOut() && CSMediator.getSharedPreferences().getBoolean("Checked_Analytics", false));
		host.back();
		host.tap("imagebar4");
		assertEquals(CSOtherApps.class, host.top().getClass());
		host.back();
		assertEquals(CSHomeScreen.class, host.top().getClass());
	}
}
