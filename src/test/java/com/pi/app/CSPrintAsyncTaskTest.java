/*
 * Tests the print and preview background work that reads pages and progress from static fields of
 * CSProcessInputAndProgressScreen: printing a page range while pages are still arriving, and a
 * preview wait ended by a failed job.
 */
package com.pi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pi.app.print.CSProcessInputAndProgressScreen;
import com.pi.app.print.PrintJobs;
import com.pi.sdk.cloud.CSJobStatus;
import com.pi.sdk.print.common.CSJobDetails;
import com.pi.sdk.print.common.constants.CSPageSizes;

import host.AppHost;
import host.printer.PrinterStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Vector;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CSPrintAsyncTaskTest {
	@Rule
	public PrintJobs jobs = new PrintJobs();

	/** Pages 2-3 of a 3-page document whose page 1 alone was there when printing began. */
	@Test
	public void pageRangeKeepsOnlyItsPagesWhileTheRestArrive() throws Exception {
		PrinterStandIn printer = jobs.printer("127.0.0.91", 2);
		AppHost host = jobs.app("127.0.0.90", null, 0);
		CSPageSizes.getMediaNames(0);
		// Three pages in all, of which only pages 2 to 3 are to be printed.
		CSJobStatus status = new CSJobStatus();
		status.setTotalDownloadPages(3);
		status.setStartPageIndex(2);
		status.setEndPageIndex(3);
		CSProcessInputAndProgressScreen._csJobStatus = status;
		// The screen reads page paths from this shared vector; only page 1 is in it at launch.
		Vector<String> pages = CSProcessInputAndProgressScreen._downloadImagesPathVector = new Vector<String>();
		pages.add(jobs.photo("page1.jpg", 31, 20).getPath());
		CSJobDetails job = new CSJobDetails();
		job.setPrinterType(2);
		job.setIpAddress("127.0.0.91");
		job.setCopies(1);
		host.launch(new Intent(RuntimeEnvironment.getApplication(), CSProcessInputAndProgressScreen.class).putExtra("SNCode", 555).putExtra("CSJobDetails", job));
		// Pages 2 and 3 arrive after printing has started.
		pages.add(jobs.photo("page2.jpg", 32, 20).getPath());
		pages.add(jobs.photo("page3.jpg", 33, 20).getPath());
		String printed = printer.nextJob(20000).text();
		// Each page image has its own width, 31, 32 or 33 pixels, so widths show which pages were
		// printed: pages 2 and 3, not page 1.
		assertTrue(printed.contains("%%Pages: 2") && printed.contains("/Width 32") && printed.contains("/Width 33"));
		assertFalse(printed.contains("/Width 31"));
	}

	/** A preview waiting for page 2 of a conversion that then fails stops waiting, and keeps page 1. */
	@Test
	public void previewWaitEndsWhenTheJobFails() throws Exception {
		// A new status leaves the page total unknown and the error code 0, so only the error set
		// below ends the wait.
		CSProcessInputAndProgressScreen._csJobStatus = new CSJobStatus();
		FutureTask<Integer> preview = new FutureTask<Integer>(() -> new CSImagePreviewAsyncTask(null, 1).doInBackground());
		new Thread(preview).start();
		// Lets the task start waiting before the job fails.
		Thread.sleep(600);
		CSProcessInputAndProgressScreen._csJobStatus.setErrorCode(5);
		// The task must return 1 within 5 seconds of the error.
		assertEquals(1, (int) preview.get(5, TimeUnit.SECONDS));
	}
}
