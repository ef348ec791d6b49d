package com.pi.sdk.subscription;

import static org.junit.Assert.assertEquals;

import com.pi.app.print.PrintJobs;

import host.AppHost;
import host.dms.DmsServer;
import host.printer.PrinterStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JobAccountingTest {
	@Rule
	public PrintJobs jobs = new PrintJobs();

	@Test
	public void printedJobReachesTheServer() throws Exception {
		DmsServer.start();
		// Assets are cleared, so the record found below can only come from this job.
		DmsServer.assets.clear();
		PrinterStandIn printer = jobs.printer("127.0.0.87", 4);
		AppHost host = jobs.app("127.0.0.86", "127.0.0.87", 4);
		host.launch(PrintJobs.share(jobs.photo("photo.jpg", 60, 40)));
		host.tap("print_btn");
		// The printer must receive the job before its record is waited for.
		printer.nextJob(20000);
		host.waitFor("the job's record", () -> DmsServer.assets.containsKey("Job_AndroidEmulator_Android"), 10000);
		Map<String, String> kept = DmsServer.assets.get("Job_AndroidEmulator_Android").get("JobAccData_Android");
		// Both fields are joined into one string, so a single failure message shows both values.
		assertEquals("1 unknown", kept.get("NoPagesPrinted") + " " + kept.get("SerialNumber"));
	}
}
