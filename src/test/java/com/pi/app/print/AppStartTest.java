package com.pi.app.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pi.app.print.onboarding.TestCordovaActivity;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherShowsOnboardingEulaThenHomeButtons() throws Exception {
		AppHost host = new AppHost();
		host.launch(null);
		assertEquals(TestCordovaActivity.class, host.top().getClass());
		host.js("myJSInterface2.exitPage");
		assertEquals(CSHomeScreen.class, host.top().getClass());
		assertTrue(host.find("continue_btn").isShown() && !host.find("continue_btn").isEnabled());
		host.tap("duplexcheckBox");
		host.tap("continue_btn");
		assertTrue(host.dialogs().isEmpty());
		for (String button : new String[] { "imagebar11", "imagebar12", "imagebar31", "imagebar2", "imagebar5", "imagebar6", "imagebar32", "imagebar4", "about_btn", "setting_btn" })
			assertTrue(button, host.find(button).isShown());
	}
}
