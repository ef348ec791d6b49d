package com.pi.app.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.pi.core.AppState;
import com.pi.core.CSBaseRegistrationInfo;
import com.pi.core.CSSubscriptionsManager;

import host.AppHost;
import host.cloud.ConversionServer;
import host.facebook.FacebookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Registration by e-mail and by Google+ and Facebook sign-in reaches the registration server, which refuses it. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	final Context context = RuntimeEnvironment.getApplication();
	final String refused = context.getString(R.string.CS_STRING_REG_SCREEN_REGISTER_FAILD_TOAST);
	AppHost host;
	CSSubscriptionsManager subscriptions;

	@Before
	public void setUp() throws Exception {
		ConversionServer.start();
		ConversionServer.calls.clear();
		// The false argument leaves the app unregistered; the returned manager is kept to read the
		// status and the e-mail afterwards.
		subscriptions = AppState.restart(context, false);
		host = new AppHost();
		host.wifi("127.0.0.31");
		host.launch(new Intent(context, CSMainRegistrationScreen.class));
	}

	@After
	public void leave() {
		// The screen's Facebook session callback is dropped as the screen goes
		host.top().finish();
		host.settle();
	}

	void refusedByTheServer() {
		// The toast is polled for up to 20000 ms because the enrolment answer arrives
		// asynchronously.
		host.waitFor("the refusal", () -> refused.equals(ShadowToast.getTextOfLatestToast()), 20000);
		// Exactly one enrolment call is expected, so a retried or doubled request would fail here.
		assertEquals(1, ConversionServer.calls.stream().filter("EnrollUserV4"::equals).count());
		assertEquals(CSBaseRegistrationInfo.BASE_APP_STATE_NOT_REGISTERED, subscriptions.getBaseRegistrationStatus());
		assertEquals(CSMainRegistrationScreen.class, host.top().getClass());
	}

	@Test
	public void emailIsCheckedThenRefused() {
		host.tap("socialNetwork");
		host.type("emailEditText", "someone.example.com");
		host.tap("registerbtn");
		// An address without an @ is rejected on the device: the toast shows and the call log
		// stays empty.
		assertEquals(context.getString(R.string.CS_STRING_REG_SCREEN_NOT_VALID_EMAIL_ADDRESS_TOAST), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ConversionServer.calls.size());
		host.type("emailEditText", "someone@example.com");
		host.tap("registerbtn");
		host.tap("btnOk");
		refusedByTheServer();
		assertEquals("someone@example.com", subscriptions.getBaseRegistrationEmail());
		assertFalse(host.top().findViewById(R.id.pinLinearLayout).isShown());
	}

	@Test
	public void googlePlusSignInIsRefused() {
		Plus.AccountApi.setDefaultAccount(new Person("1234", "Someone", "https://plus.example/1234"));
		host.tap("BtnGoogleButton");
		host.tap("btnOk");
		refusedByTheServer();
		assertEquals("1234@googlePlus.in", subscriptions.getBaseRegistrationEmail());
	}

	@Test
	public void facebookSignInIsRefused() throws Exception {
		FacebookServer.start("1000", "Someone");
		host.tap("BtnFbButton");
		// The Facebook sign-in goes through a web page, handled by host.web(), before the
		// confirmation is tapped.
		host.web();
		host.tap("btnOk");
		refusedByTheServer();
		assertEquals("1000@facebook.in", subscriptions.getBaseRegistrationEmail());
	}
}
