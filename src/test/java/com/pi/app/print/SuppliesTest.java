package com.pi.app.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.pi.app.cart.CartManager;
import com.pi.app.cart.PrinterTonerLevelsManager;
import com.pi.core.CSMediator;

import host.AppHost;
import host.dms.DmsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SuppliesTest {

	/** Keeps a printer on the server as the app's upload posts it (supplies: description, level of 100), listed for this phone. */
	public static void printer(String serial, String model, String... supplies) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("DeviceModelIdentifier", model);
		p.put("IPAddress", "127.0.0.9");
		// Supplies arrive as description and level pairs, and i/2+1 numbers them from 1, so "Cyan
		// Toner","5" becomes SupplyDescription.1 and SupplyLevel.1. An odd count throws at
		// supplies[i + 1].
		for (int i = 0; i < supplies.length; i += 2) {
			p.put("SupplyDescription." + (i / 2 + 1), supplies[i]);
			p.put("SupplyLevel." + (i / 2 + 1), supplies[i + 1]);
			p.put("SupplyMaxCapacity." + (i / 2 + 1), "100");
		}
		// Each call replaces the serial's whole asset with a single PrinterService map.
		DmsServer.assets.put(serial, new HashMap<String, Map<String, String>>(Map.of("PrinterService", p)));
		// The phone's DIAS map is created on first use and then shared, so each call adds one
		// Devices entry beside the earlier ones.
		DmsServer.assets.computeIfAbsent(CSMediator.getDeviceId(), k -> new HashMap<String, Map<String, String>>()).computeIfAbsent("DIAS", k -> new HashMap<String, String>()).put("Devices." + serial, serial);
	}

	/** A new app that starts at the home screen, past the first-run pages, and a server that knows nothing yet. */
	public static AppHost home() throws Exception {
		DmsServer.start();
		// assets is static, so it is cleared to drop printers left by another test.
		DmsServer.assets.clear();
		AppHost host = new AppHost();
		// commit() writes synchronously, so the first-run flags are stored before the launch.
		CSMediator.getSharedPreferences().edit().putBoolean("ON_BOARDING", false).putBoolean("EULA_ACCEPTED", true).putString("Eula_version", "1.0.0").putString("APP_VERSION", "1.0").commit();
		return host;
	}

	@Test
	public void syncedPrintersShowLevelsAndTheCartChecksOutToTheShop() throws Exception {
		AppHost host = home();
		printer("S1", "Color 1", "Cyan Toner", "5", "Magenta Toner M-200", "60", "Yellow Toner Y-200", "70", "Black Toner K-200", "8");
		printer("S2", "Mono 2", "Black Toner K-100", "50");
		printer("S3", "Inkjet 3", "Tri-color Cartridge C-62", "40", "Black Cartridge K-61", "3");
		host.launch(null);
		CartManager cart = new CartManager(host.top());
		// the first start fills the database from the server and puts the low toners into the cart
		host.waitFor("sync", () -> PrinterTonerLevelsManager.getPrinterList().size() == 3 && cart.getCountOfCartItems() == 3, 10000);
		host.tap("imagebar32");
		assertEquals("3", ((TextView) host.find("cartItemCount")).getText().toString());
		host.tap("Mono 2");
		assertEquals("Black 50%", ((TextView) host.find("whiteBorder1")).getText().toString());
		host.tap("toggleButton4");
		host.back();
		host.tap("Inkjet 3");
		assertEquals("Tri-color 40%", ((TextView) host.find("TriColorBlackBorder1")).getText().toString());
		host.back();
		host.tap("Color 1");
		assertEquals("Cyan 5%", ((TextView) host.find("BlackBorder1")).getText().toString());
		host.tap("cart_button");
		assertEquals(CSPrinterSuppliesCartView.class, host.top().getClass());
		host.tap("continueShopping");
		host.waitFor("shop", () -> host.outside.size() == 1, 10000);
		assertEquals(Intent.ACTION_VIEW, host.outside.get(0).getAction());
		// Removing every part-number-like token (letter, dash, digits and an optional comma) must
		// leave the bare add URL, whatever order the parts are in.
		assertEquals("https://shop.example/cart?add=", host.outside.get(0).getDataString().replaceAll("[A-Z]-[0-9]+,?", ""));
		host.tap("continueShopping");
		host.waitFor("search", () -> host.outside.size() == 2, 10000);
		// The second tap opens a search built from the model and the supply name, for the Cyan
		// Toner that was seeded without a part number.
		assertEquals("https://shop.example/search?q=Color+1+Cyan+toner", host.outside.get(1).getDataString());
		assertEquals(0, cart.getCountOfCartItems());
		host.back();
		assertEquals("3", ((TextView) host.find("activeLeadCount")).getText().toString());
	}
}
