package com.pi.sdk.discovery;

import static org.junit.Assert.assertEquals;

import com.pi.app.print.PrintJobs;

import host.printer.PrinterStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CSPrinterDetailsTest {
	@Rule
	public PrintJobs jobs = new PrintJobs();
	int address = 71;

	int typeOf(PrinterStandIn.Description d) throws Exception {
		String ip = "127.0.0." + ++address;
		jobs.printer(ip, d);
		return new CSPrinterDetails(ip).getPrinterInfo(RuntimeEnvironment.getApplication()).getType();
	}

	@Test
	public void printerTypedFromItsLanguages() throws Exception {
		// The app host is set up on .70 before any printer is asked for its details.
		jobs.app("127.0.0.70", null, 0);
		for (int type = 2; type <= 6; type++)
			assertEquals(type, typeOf(PrinterStandIn.Description.ofType(type)));
		// PCL3 needs a device ID the driver kit supports; without it the default, PCL XL
		PrinterStandIn.Description inkjet = PrinterStandIn.Description.ofType(5);
		inkjet.deviceId = "MFG:HP;MDL:Deskjet 5740;CMD:PJL;";
		assertEquals(4, typeOf(inkjet));
	}
}
