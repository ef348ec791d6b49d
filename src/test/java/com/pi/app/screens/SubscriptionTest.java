package com.pi.app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.pi.app.print.PrintJobs;
import com.pi.app.print.R;
import com.pi.core.AppState;
import com.pi.core.CSBaseRegistrationInfo;
import com.pi.core.CSMediator;
import com.pi.core.CSSubscriptionsManager;
import com.pi.sdk.subscription.CSSubscriptionService;

import host.AppHost;
import host.cloud.ConversionServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A registered user's subscriptions and products as the server answers them; buying answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

	@Rule
	public PrintJobs jobs = new PrintJobs();
	final Context context = RuntimeEnvironment.getApplication();
	AppHost host;
	CSSubscriptionsManager subscriptions;

	@Before
	public void setUp() throws Exception {
		ConversionServer.start();
		host = jobs.app("127.0.0.32", null, 0);
		subscriptions = AppState.restart(context, true);
		// As the home screen and the launcher start it for a registered user
		context.startService(new Intent(context, CSSubscriptionService.class).setAction("LOAD SUBSCRIPTIONS"));
		host.waitFor("subscriptions", () -> subscriptions.getSubscriptionDisplayList().size() == 2 && subscriptions.getInAppPurchaseProductsList("Google Cloud Print").size() == 1, 20000);
	}

	/** The purchase screen lists the server's products, and buying one ends unpaid. */
	void buyingIsUnpaid() {
		assertEquals(CSInAppPurchaseProductScreen.class, host.top().getClass());
		for (String shown : new String[] { "90 days", "$4.99", "1 year", "$14.99" })
			host.find(shown);
		host.tap("buy_btn");
		host.tap(context.getString(R.string.CS_STRING_BUY_SERVICES_SCREEN_BUY_BUTTON_TEXT));
		assertEquals(context.getString(R.string.CS_STRING_BUY_SERVICES_SCREEN_PURCHASE_FAILED_MESSAGE), ((TextView) host.find("textview1")).getText().toString());
	}

	@Test
	public void subscriptionsAndProductsListedThenBuyingIsUnpaid() throws Exception {
		// A new EULA accepted later keeps the registration
		subscriptions.setEULAAccepted();
		assertEquals(CSBaseRegistrationInfo.BASE_APP_STATE_REGISTERED, subscriptions.getBaseRegistrationStatus());

		host.launch(new Intent(context, CSSubscriptionScreen.class));
		host.find("Print from anywhere through cloud print");
		host.tap("Print documents, web pages and photos shared from other apps");
		host.tap("subscribe_btn");
		buyingIsUnpaid();

		// A receipt, as a paid purchase would give, is refused by the server and stays queued
		subscriptions.processTranasctionReceipt(context, "SignatureData:{\"productId\":\"pi_office_dys90\"}Signature:c2ln");
		host.waitFor("the receipt at the server", () -> ConversionServer.receipts.contains("SignatureData:{\"productId\":\"pi_office_dys90\"}Signature:c2ln"), 20000);
		assertEquals(1, CSMediator.getInstance(context).getSharedStorageManager().loadStoredTransactionReceipts(context).size());
		assertTrue(subscriptions.getSubscriptionDisplayList().get(0).canPurchase());
	}

	@Test
	public void buyServicesFromTheHomeScreen() throws Exception {
		// the home screen off the network, so that its printer search does not sweep on past the test
		host.wifi(null);
		host.launch(null);
		host.wifi("127.0.0.32");
		host.tap("buy_services_btn");
		buyingIsUnpaid();
	}
}
