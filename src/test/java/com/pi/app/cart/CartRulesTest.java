/*
 * Tests how the background sync fills the printer toner list and the cart from DMS data, and how
 * checkout hands out one shop search URL per call, removing that item.
 */
package com.pi.app.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.pi.app.print.SuppliesTest;

import host.dms.DmsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CartRulesTest {

	@Test
	public void syncSkipsUnknownPrintersAndSearchItemsCheckOutOneAtATime() throws Exception {
		SuppliesTest.home();
		SuppliesTest.printer("T1", "Inkjet 9", "Tri-color Cartridge", "9", "Black Cartridge", "5");
		// Adds a device named GONE to the DMS assets; the sync must skip it, leaving one printer.
		DmsServer.assets.get("AndroidEmulator").get("DIAS").put("Devices.GONE", "GONE");
		Context c = RuntimeEnvironment.getApplication();
		BackGroundActivationTrigger sync = new BackGroundActivationTrigger();
		sync.updateLocalDB(c);
		sync.isAppAlreadyLaunchedOnce(c);
		List<PrinterTonerLevelsModel> printers = PrinterTonerLevelsManager.getPrinterList();
		assertEquals(1, printers.size());
		PrinterTonerLevelsModel p = printers.get(0);
		// Colour type 2 with tricolour 9 and black 5, both flagged low, gives two low supplies.
		assertEquals("2 9 true 5 true 2", p.getColorType() + " " + p.getTricolorLevel() + " " + p.getTricolorLow() + " " + p.getBlackLevel() + " " + p.getBlackLow() + " " + p.getLowTonerCount());
		CartManager cart = new CartManager(c);
		assertEquals(2, cart.getCartItemsListWithoutASIN().size());
		// Each call returns the search URL for one item and deletes it: black first, then
		// tricolour, so the count drops from 2 to 1 to 0.
		assertEquals("https://shop.example/search?q=Inkjet+9+Black+toner", cart.getAmazonURLByDeletingCartArray(c).getSearchURL());
		assertEquals(1, cart.getCountOfCartItems());
		assertEquals("https://shop.example/search?q=Inkjet+9+Tricolor+toner", cart.getAmazonURLByDeletingCartArray(c).getSearchURL());
		assertEquals(0, cart.getCountOfCartItems());
	}

	@Test
	public void aTriColourPrinterWithoutItsLowFlagStillFillsTheCart() throws Exception {
		SuppliesTest.home();
		Context c = RuntimeEnvironment.getApplication();
		PrinterTonerLevelsModel p = new PrinterTonerLevelsModel();
		p.setSerialNumber("T2");
		p.setModel("Inkjet 10");
		p.setBlackLow("true");
		// Only the black flag is set; a null tricolour flag must not stop the item being added.
		p.setTricolorLow(null);
		new BackGroundActivationTrigger().addToCart(c, p);
		assertEquals(1, new CartManager(c).getCountOfCartItems());
	}

	@Test
	public void aCheckoutWithoutAServerSessionKeepsTheShopItems() throws Exception {
		SuppliesTest.home();
		SuppliesTest.printer("T3", "Laser 3", "Black Toner K-300", "5");
		Context c = RuntimeEnvironment.getApplication();
		new BackGroundActivationTrigger().updateLocalDB(c);
		new BackGroundActivationTrigger().isAppAlreadyLaunchedOnce(c);
		CartManager cart = new CartManager(c);
		assertEquals(1, cart.getCartItemsListWithASIN().size());
		// With DMS logins refused, checkout returns null and the single shop item stays in the
		// cart.
		DmsServer.refuseLogins = true;
		try {
			assertNull(cart.getAmazonURLByDeletingCartArray(c));
		} finally {
			// The flag is static, so it is reset even when the assertion fails, keeping it from
			// other tests.
			DmsServer.refuseLogins = false;
		}
		assertEquals(1, cart.getCountOfCartItems());
	}
}
