/*
 * Checks the launcher flow, the home screen and the rating dialog. A fresh AppHost starts at
 * onboarding, and closing it shows home with the EULA pending. Relaunches check that acceptance is
 * remembered and that an older stored APP_VERSION brings the onboarding pages back. Tests built on
 * PrintJobs.app() start past onboarding and the EULA, and the rule clears preferences and temp
 * files after each test.
 */
package com.pi.app.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.pi.app.common.CSUIUtils;
import com.pi.app.print.onboarding.CSCordovaActivity;
import com.pi.app.print.onboarding.TestCordovaActivity;
import com.pi.core.CSMediator;

import host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Rule
	public PrintJobs jobs = new PrintJobs();

	@Test
	public void launcherShowsOnboardingEulaThenHomeButtons() throws Exception {
		AppHost host = new AppHost();
		host.launch(null);
		assertEquals(TestCordovaActivity.class, host.top().getClass());
		// Calls the page's exit through its JavaScript interface, ending onboarding as the page
		// itself would.
		host.js("myJSInterface2.exitPage");
		assertEquals(CSHomeScreen.class, host.top().getClass());
		// Continue is visible but disabled until duplexcheckBox is ticked further down.
		assertTrue(host.find("continue_btn").isShown() && !host.find("continue_btn").isEnabled());
		// TextView5 opens the EULA inside the app, while TextView5P leaves it with an ACTION_VIEW
		// that the host records in outside.
		host.tap("TextView5");
		assertEquals(CSViewEulaScreen.class, host.top().getClass());
		host.back();
		host.tap("TextView5P");
		assertEquals(Intent.ACTION_VIEW, host.outside.get(0).getAction());
		host.tap("duplexcheckBox");
		host.tap("continue_btn");
		assertTrue(host.dialogs().isEmpty());
		for (String button : new String[] { "imagebar11", "imagebar12", "imagebar31", "imagebar2", "imagebar5", "imagebar6", "imagebar32", "imagebar4", "gcp_btn", "buy_services_btn", "about_btn", "setting_btn" })
			assertTrue(button, host.find(button).isShown());
		// the next start remembers the acceptance; after an update it shows the new onboarding pages first
		host = new AppHost();
		host.launch(null);
		assertTrue(host.top() instanceof CSHomeScreen && host.dialogs().isEmpty());
		// A stored version below the app's sends the next launch to CSCordovaActivity rather than
		// TestCordovaActivity.
		CSMediator.getSharedPreferences().edit().putString("APP_VERSION", "0.9").commit();
		host = new AppHost();
		host.launch(null);
		assertEquals(CSCordovaActivity.class, host.top().getClass());
		host.js("myJSInterface2.exitPage");
		assertTrue(host.top() instanceof CSHomeScreen && host.dialogs().isEmpty());
	}

	@Test
	public void aPhotoSharedOnFirstRunIsQueuedAfterOnboardingAndTheEula() throws Exception {
		AppHost host = new AppHost();
		// The photo is shared before the first run's onboarding, and it still reaches CSQuickPrint
		// once onboarding and the EULA are done.
		host.launch(PrintJobs.share(jobs.photo("first.jpg", 400, 300)));
		host.js("myJSInterface2.exitPage");
		host.tap("duplexcheckBox");
		host.tap("continue_btn");
		assertEquals(CSQuickPrint.class, host.top().getClass());
	}

	@Test
	public void aboutSettingsAndOtherAppsFromHome() throws Exception {
		// A null Wi-Fi address and type 0 mean no network address and no default printer.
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
		// One tap sets both the analytics opt-out and the Checked_Analytics preference.
		assertTrue(GoogleAnalytics.getInstance(host.top()).getAppOptOut() && CSMediator.getSharedPreferences().getBoolean("Checked_Analytics", false));
		host.back();
		// a new start reads the choice back, and the application applies it from the start (a new process is opted in until then)
		GoogleAnalytics.getInstance(host.top()).setAppOptOut(false);
		host = new AppHost();
		RuntimeEnvironment.getApplication().onCreate();
		assertTrue(GoogleAnalytics.getInstance(host.launch(null)).getAppOptOut());
		host.tap("setting_btn");
		assertTrue(((CheckBox) host.find("AnalyticsCheck")).isChecked());
		host.tap("AnalyticsCheck");
		// assertFalse over an OR needs both to be cleared, and the default of true makes a missing
		// preference fail as well.
		assertFalse(GoogleAnalytics.getInstance(host.top()).getAppOptOut() || CSMediator.getSharedPreferences().getBoolean("Checked_Analytics", true));
		host.back();
		host.tap("imagebar4");
		assertEquals(CSOtherApps.class, host.top().getClass());
		host.back();
		// cloud print and buying services are for registered users
		for (String button : new String[] { "gcp_btn", "buy_services_btn" }) {
			host.tap(button);
			// Without registration each button shows the limited-use warning, and "No" dismisses
			// it and stays on home.
			host.find(host.top().getString(R.string.CS_STRING_LIMITED_USE_WARNING_MESSAGE));
			host.tap("No");
		}
		assertEquals(CSHomeScreen.class, host.top().getClass());
	}

	/** The dialog a successful print may show: rate now and no thanks are remembered (it is not shown again), remind later is not. */
	@Test
	public void ratingDialogRemembersRateNowAndNoThanks() throws Exception {
		AppHost host = jobs.app(null, null, 0);
		for (String button : new String[] { "remindlater_btn", "nothanks_btn", "ratenow_btn" }) {
			// The key is removed each round so the dialog starts unremembered; remind later leaves
			// it false, while the other two buttons set it true.
			CSMediator.getSharedPreferences().edit().remove("0xa3960f50f754f9f7L").commit();
			CSUIUtils.showRatingDialog(host.launch(null));
			host.tap(button);
			assertEquals(button, !button.startsWith("remind"), CSMediator.getSharedPreferences().getBoolean("0xa3960f50f754f9f7L", false));
		}
		// Rate now, tapped last, opens the market page for the app's package.
		assertEquals(Uri.parse("market://details?id=com.pi.app.print"), host.outside.get(host.outside.size() - 1).getData());
	}
}
