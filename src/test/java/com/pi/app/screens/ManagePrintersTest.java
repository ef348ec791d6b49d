package com.pi.app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pi.app.print.PrintJobs;
import com.pi.core.CSMediator;
import com.pi.core.CSPrinterInfo;

import host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManagePrintersTest {
	@Rule
	public PrintJobs jobs = new PrintJobs();

	List<CSPrinterInfo> listed() {
		return CSMediator.getInstance(RuntimeEnvironment.getApplication()).getPrinterDisplayListManager(RuntimeEnvironment.getApplication()).getPrinterDisplayList();
	}

	@Test
	public void refreshFindsPrinterThenAddValidateDefaultDelete() throws Exception {
		AppHost host = jobs.app("127.0.0.30", null, 0);
		host.launch(PrintJobs.share(jobs.photo("photo.jpg", 60, 40)));
		host.tap("custom_print_btn");
		// The first search ends when the title reads "No printers found", within 60000 ms.
		host.waitFor("the first search to end", () -> "No printers found".contentEquals(host.top().getTitle()), 60000);
		// The printer appears only after the first search, so only the refresh can find it.
		jobs.printer("127.0.0.31", 2);
		host.pull("pullToRefresh");
		host.waitFor("the printer listed", () -> listed().stream().anyMatch(p -> "127.0.0.31".equals(p.getIP())), 60000);
		host.find("Brother HL-5450DN series");
		assertEquals(2, listed().stream().filter(p -> "127.0.0.31".equals(p.getIP())).findFirst().get().getType());

		host.menu("Add printer");
		host.tap("btnok");
		host.find("Enter a printer name and an IP address.");
		host.type("txtprintername", "Desk");
		// Each of these is rejected: three octets, a trailing dot, and an octet above 255.
		for (String bad : new String[] { "127.0.0", "127.0.0.31.", "127.0.0.256" }) {
			host.type("txtprinterip", bad);
			host.tap("btnValidate");
			host.find("The IP address is not valid.");
		}
		host.type("txtprinterip", "127.0.0.39");
		host.tap("btnValidate");
		// A well-formed address that no printer answers gets its own message, distinct from an
		// invalid one.
		host.find("No printer answers at this address.");
		host.type("txtprinterip", "127.0.0.31");
		host.tap("btnValidate");
		host.find("A supported printer answers at this address.");
		host.tap("btnok");
		// The manual printer is expected first in the list.
		CSPrinterInfo desk = listed().get(0);
		assertTrue(desk.getName().equals("Desk") && desk.getIsManual() && desk.getType() == 2);

		host.tap("Desk");
		host.menu("Set as default");
		// Choosing the item twice still leaves the printer as default, so the item does not
		// toggle.
		host.menu("Set as default");
		assertTrue(listed().get(0).getIsDefault());
		// The default printer's name is also stored in shared preferences under PrinterName.
		assertEquals("Desk", RuntimeEnvironment.getApplication().getSharedPreferences("0x2d84b47281c0ef9bL", 0).getString("PrinterName", null));
		host.menu("Delete");
		host.tap("btnOk");
		// Delete takes effect only after the confirmation's OK.
		assertFalse(listed().stream().anyMatch(p -> "Desk".equals(p.getName())));
	}
}
