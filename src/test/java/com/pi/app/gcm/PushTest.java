/*
 * Follows a printer alert from device registration through to the cart in Robolectric, with a
 * second, plain campaign message alongside it. A printer with a low supply is seeded, and the
 * local DB update and the registration service run before any push arrives. Both messages go to
 * MyGcmListenerService, and each startService is followed by host.settle() so the posted work
 * finishes before the asserts. The alert's placeholders are filled from the seeded printer, and
 * opening it leads to the toner screen and then the cart.
 */
package com.pi.app.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.pi.app.cart.BackGroundActivationTrigger;
import com.pi.app.print.CSPrinterSuppliesCartView;
import com.pi.app.print.CSPrinterTonerLevelsScreen;
import com.pi.app.print.SuppliesTest;

import host.AppHost;
import host.dms.DmsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Test
	public void tonerAlertOpensTheTonerScreenAndACampaignItsUrl() throws Exception {
		AppHost host = SuppliesTest.home();
		Context app = RuntimeEnvironment.getApplication();
		// The toner name's first word is what $Ink becomes, and the last argument is the level
		// shown as a percentage.
		SuppliesTest.printer("P1", "Laser 5", "Black Toner K-500", "4");
		new BackGroundActivationTrigger().updateLocalDB(app);
		app.startService(new Intent(app, RegistrationIntentService.class));
		host.settle();
		String token = app.getSharedPreferences("NetworkDevices", 0).getString("GCM_TOKEN", null);
		assertEquals(token, DmsServer.assets.get("AndroidEmulator").get("DIAS").get("AppToken"));
		Intent alert = new Intent(app, MyGcmListenerService.class).putExtra("pinpoint.notification.silentPush", "0").putExtra("pinpoint.openApp", "true")
				.putExtra("pinpoint.notification.title", "$PrinterName is low on $Ink").putExtra("pinpoint.notification.body", "Order $Ink for $Model")
				.putExtra("pinpoint.notification.imageUrl", URLEncoder.encode("app://toneTonerPinpointCommand/Low/Order", "UTF-8"));
		app.startService(alert);
		host.settle();
		// Without openApp but with pinpoint.url, the notification's content intent views that URL.
		Intent campaign = new Intent(app, MyGcmListenerService.class).putExtra("pinpoint.notification.silentPush", "0")
				.putExtra("pinpoint.notification.title", "Offer").putExtra("pinpoint.notification.body", "New toners").putExtra("pinpoint.url", "https://shop.example/offer");
		app.startService(campaign);
		host.settle();
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(2, posted.size());
		Notification toner = null, offer = null;
		// Posting order is not asserted, so the two notifications are told apart by title.
		for (Notification n : posted)
			if ("Offer".equals(n.extras.getString(Notification.EXTRA_TITLE)))
				offer = n;
			else
				toner = n;
		assertEquals("Laser 5 is low on Black", toner.extras.getString(Notification.EXTRA_TITLE));
		// The body lands in the big text, with $Ink and $Model replaced as in the title.
		assertEquals("Order Black for Laser 5", toner.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertEquals("https://shop.example/offer", shadowOf(offer.contentIntent).getSavedIntent().getDataString());
		// Opens the posted alert by its title text, as a user tapping it would.
		host.notification("Laser 5 is low on Black");
		assertEquals(CSPrinterTonerLevelsScreen.class, host.top().getClass());
		// Level "4" from the seeded printer shows as "Black 4%".
		assertEquals("Black 4%", ((TextView) host.find("whiteBorder1")).getText().toString());
		host.tap("toggleButton4");
		host.tap("cart_button");
		assertEquals(CSPrinterSuppliesCartView.class, host.top().getClass());
		host.find("Laser 5");
	}
}
