package com.pi.sdk.subscription;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.pi.core.CSDMSJobAccountingInfo;

import host.AppHost;
import host.dms.DmsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JobAccountingTest {

	@Test
	public void printedJobReachesTheServer() throws Exception {
		DmsServer.start();
		AppHost host = new AppHost();
		Context app = RuntimeEnvironment.getApplication();
		CSDMSJobAccountingInfo job = new CSDMSJobAccountingInfo();
		job.jobType = "Photo";
		job.PrinterModel = "Laser 5";
		job.NumPages = 2;
		job.PrinterDeviceSerialNumber = "P1";
		job.deviceType = "4";
		job.deviceId = "D7";
		job.jobId = "J1";
		ArrayList<CSDMSJobAccountingInfo> jobs = new ArrayList<CSDMSJobAccountingInfo>();
		jobs.add(job);
		app.startService(new Intent(app, CSDMSJobAccountingService.class).putExtra("JobAccountingList", jobs));
		host.waitFor("upload", () -> DmsServer.assets.containsKey("Job_D7_Android"), 10000);
		Map<String, String> kept = DmsServer.assets.get("Job_D7_Android").get("JobAccData_Android");
		assertEquals("2 Laser 5 P1 Photo", kept.get("NoPagesPrinted") + " " + kept.get("ModelName") + " " + kept.get("SerialNumber") + " " + kept.get("JobType"));
	}
}
