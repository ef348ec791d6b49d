package com.pi.app.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import host.AppHost;
import host.printer.PrinterStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SharePrintTest {
	@Rule
	public PrintJobs jobs = new PrintJobs();

	@Test
	public void sharedPhotoPrintsOnDefaultPrinter() throws Exception {
		PrinterStandIn printer = jobs.printer("127.0.0.51", 4);
		AppHost host = jobs.app("127.0.0.50", "127.0.0.51", 4);
		host.launch(PrintJobs.share(jobs.photo("photo.jpg", 60, 40)));
		host.find("Print to Office");
		host.tap("print_btn");
		PrinterStandIn.Job job = printer.nextJob(20000);
		assertEquals("PCL XL", job.language);
		// The stream must end with the PJL end-of-job line and the universal exit escape.
		assertTrue(job.text().endsWith("@PJL EOJ\n\u001b%-12345X"));
		host.waitFor("the end dialog", () -> host.dialogs().size() > 1, 10000);
		host.find("The document was sent to the printer.");
		host.tap("singlebuttonok");
		// Dismissing the end dialog closes the app, leaving no activity on top.
		assertNull(host.top());
	}

	@Test
	public void openedPhotoCancelledWhilePrinting() throws Exception {
		PrinterStandIn printer = jobs.printer("127.0.0.52", 2);
		AppHost host = jobs.app("127.0.0.50", "127.0.0.52", 2);
		host.launch(view(jobs.photo("big.jpg", 2000, 2000), "image/jpeg"));
		// Marking the printer busy holds the job at its first page, which leaves time to cancel.
		printer.busy(true);
		host.tap("print_btn");
		host.find("Printing page 1 of 1...");
		host.back();
		host.tap("Yes");
		// describe() supplies the host's state as the failure message.
		assertNull(host.describe(), host.top());
		assertTrue(CSProcessInputAndProgressScreen._csJobStatus.isCancelled());
	}

	/** A file the app has no type for asks for registration; a photo shared meanwhile replaces it at the launcher. */
	@Test
	public void unknownFileAsksForRegistrationThenASharedPhotoPrints() throws Exception {
		PrinterStandIn printer = jobs.printer("127.0.0.53", 2);
		AppHost host = jobs.app("127.0.0.50", "127.0.0.53", 2);
		host.launch(view(jobs.photo("notes.xyz", 10, 10), "application/x-unknown"));
		assertEquals(CSMainRegistrationScreen.class, host.top().getClass());
		host.launch(PrintJobs.share(jobs.photo("photo.jpg", 60, 40)));
		host.tap("print_btn");
		assertEquals("PostScript", printer.nextJob(20000).language);
	}

	/** A photo opened with the any-type wildcard takes its type from the path. */
	@Test
	public void photoOpenedAsAnyTypePrints() throws Exception {
		PrinterStandIn printer = jobs.printer("127.0.0.54", 2);
		AppHost host = jobs.app("127.0.0.50", "127.0.0.54", 2);
		host.launch(view(jobs.photo("photo.jpg", 60, 40), "*/*"));
		host.tap("print_btn");
		assertEquals("PostScript", printer.nextJob(20000).language);
	}

	/** What a file manager sends to open a file as the given type. */
	static Intent view(File file, String type) {
		// An explicit class name sends the intent straight to the launcher, whatever its intent
		// filters match.
		return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type).setClassName("com.pi.app.print", CSAppLauncher.class.getName());
	}
}
