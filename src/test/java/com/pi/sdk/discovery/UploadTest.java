package com.pi.sdk.discovery;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.pi.app.cart.PrinterTonerLevelsManager;
import com.pi.app.print.PrintJobs;
import com.pi.app.print.SuppliesTest;

import host.AppHost;
import host.dms.DmsServer;
import host.printer.PrinterStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
	@Rule
	public PrintJobs jobs = new PrintJobs();

	@Test
	public void discoveredPrinterIsUploadedAndItsLowTonerCounted() throws Exception {
		PrinterStandIn.Description d = PrinterStandIn.Description.ofType(3);
		// The "6" the wait expects matches 12 of 200 as a percentage, the low level that makes one
		// lead.
		d.supplies = new String[][] { { "Black Print Cartridge Q5942X", "200", "12", "black" } };
		jobs.printer("127.0.0.21", d);
		AppHost host = SuppliesTest.home();
		host.wifi("127.0.0.20");
		host.launch(null);
		PrinterTonerLevelsManager db = new PrinterTonerLevelsManager(host.top());
		// Discovery, upload and sync run in the background, so the wait allows up to a minute.
		host.waitFor("upload and sync", () -> "6".equals(db.getPrinterTonerLevelsForSerialNumber("CNBX123456").getBlackLevel()), 60000);
		assertEquals("HP LaserJet 4250", DmsServer.assets.get("CNBX123456").get("PrinterService").get("DeviceModelIdentifier"));
		host.tap("imagebar32");
		// The lead count is read on the home screen after returning from the tapped screen.
		host.back();
		assertEquals("1", ((TextView) host.find("activeLeadCount")).getText().toString());
	}
}
