package com.pi.app.print.gcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.pi.app.print.CSProcessInputAndProgressScreen;
import com.pi.app.print.CSQuickPrint;
import com.pi.app.print.PrintJobs;
import com.pi.app.print.R;
import com.pi.app.print.gcp.common.CSGCPCommonFunctions;
import com.pi.app.print.gcp.common.CSGCPJobData;
import com.pi.app.screens.GCPRegistration;
import com.pi.core.AppState;

import host.AppHost;
import host.cloud.ConversionServer;
import host.gcp.CloudPrintServer;
import host.printer.PrinterStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Queue;

/** This phone as a cloud printer: registered through its screen, jobs pushed to it printed, unregistered. */
@RunWith(RobolectricTestRunner.class)
public class CloudPrintTest {

	@Rule
	public PrintJobs jobs = new PrintJobs();
	final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The account is the one added to the AccountManager and later expected among the cloud
	 * printer's users.
	 */
	final String device = "358240051111110", account = "user@mail.example";
	PrinterStandIn printer;
	AppHost host;

	@Before
	public void setUp() throws Exception {
		CloudPrintServer.start();
		ConversionServer.start();
		ConversionServer.calls.clear();
		ConversionServer.gcpRegistrations.clear();
		printer = jobs.printer("127.0.0.41", 4);
		host = jobs.app("127.0.0.40", "127.0.0.41", 4);
		// just behind the registration check: cloud printing is for registered users
		AppState.restart(context, true);
		// the device: a Google account and its id
		shadowOf(AccountManager.get(context)).addAccount(new Account(account, "com.google"));
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(device);
	}

	@After
	public void tearDown() throws Exception {
		AppState.end();
	}

	/** Registers from the home screen's cloud print button: account and password, confirmed; the services framework gives the C2DM id. */
	CloudPrintServer.Printer register() throws Exception {
		host.launch(null);
		host.tap("gcp_btn");
		assertEquals(GCPRegistration.class, host.top().getClass());
		host.type("txtPassword", "secret");
		host.tap("btnRegister");
		host.tap("btnOk");
		assertEquals(context.getString(R.string.CS_STRING_PRINTJINNI_GCP_REGISTRATION_SUCCESS_DIALOG_MESSAGE), ((TextView) host.find("textview1")).getText().toString());
		host.tap("singlebuttonok");
		return CloudPrintServer.printers.get(CSGCPCommonFunctions.getPrinterId(context));
	}

	@Test
	public void registerThroughTheScreenThenAJobArrivesAsPagesAndPrints() throws Exception {
		CloudPrintServer.Printer cloudPrinter = register();
		// The account being listed as a user shows the screen registered with the device's Google
		// account.
		assertTrue(cloudPrinter.users.contains(account));
		assertTrue(ConversionServer.calls.contains("RegisterGCPV4"));

		// submit queues a job under the printer id and returns its id, which is used later to read
		// its status.
		String job = CloudPrintServer.submit(cloudPrinter.id, "Letter", 2, true);
		// Nothing is fetched or printed until this push naming the printer arrives.
		host.c2dm("RECEIVE", "notification", cloudPrinter.id);
		// The wait lasts up to 30000 ms, until the quick print screen is up and both pages are
		// downloaded.
		host.waitFor("the job's pages", () -> host.top() instanceof CSQuickPrint && CSProcessInputAndProgressScreen._csJobStatus.getNumPagesDownloaded() == 2, 30000);
		host.find("Print to Office");
		host.tap("print_btn");
		assertEquals("PCL XL", printer.nextJob(20000).language);
		host.waitFor("the end dialog", () -> host.dialogs().size() > 1, 10000);
		host.find("The document was sent to the printer.");
		assertEquals(2, CSProcessInputAndProgressScreen._csJobStatus.getNumPagesPrinted());
		host.waitFor("the job marked done", () -> CloudPrintServer.jobs.get(job).status.equals("DONE"), 10000);
	}

	/** Two jobs told in one push: the launcher takes the second while the first is on screen, queues it, and both print. */
	@Test
	public void twoJobsInOnePushBothPrint() throws Exception {
		CloudPrintServer.Printer cloudPrinter = register();
		String[] ids = { CloudPrintServer.submit(cloudPrinter.id, "Letter", 2, true), CloudPrintServer.submit(cloudPrinter.id, "Memo", 1, false) };
		host.c2dm("RECEIVE", "notification", cloudPrinter.id);
		// Each pass prints one job; the second pass relies on the queued job's screen appearing
		// after the first end dialog is closed.
		for (int job = 0; job < 2; job++) {
			host.waitFor("a job's print screen", () -> host.top() instanceof CSQuickPrint, 30000);
			host.tap("print_btn");
			assertEquals("PCL XL", printer.nextJob(20000).language);
			host.waitFor("the end dialog", () -> host.dialogs().size() > 1, 10000);
			host.tap("singlebuttonok");
		}
		// Each id is effectively final per iteration, so the lambda can capture it.
		for (String id : ids)
			host.waitFor("the job marked done", () -> CloudPrintServer.jobs.get(id).status.equals("DONE"), 10000);
	}

	@Test
	public void unregisterThroughTheScreenDeletesThePrinterAndTheServersRecord() throws Exception {
		CloudPrintServer.Printer cloudPrinter = register();
		host.tap("btnUnregister");
		host.tap("btnOk");
		assertEquals(context.getString(R.string.CS_STRING_PRINTJINNI_GCP_UNREGISTRATION_SUCCESS_DIALOG_MESSAGE), ((TextView) host.find("textview1")).getText().toString());
		assertFalse(CloudPrintServer.printers.containsKey(cloudPrinter.id));
		assertTrue(ConversionServer.calls.contains("UnRegisterGCPV4"));
		assertEquals(CSGCPCommonFunctions.STATE_NOT_REGISTERED, CSGCPCommonFunctions.getState(context));
	}

	@Test
	public void aJobThatGivesNoPagesShowsTheServiceError() throws Exception {
		// Resetting the state to not registered lets HandleRegister start a fresh registration.
		CSGCPCommonFunctions.setState(context, CSGCPCommonFunctions.STATE_NOT_REGISTERED);
		// Registration stops at waiting for the C2DM id, yet the printer id read below is already
		// available for the submits.
		assertEquals(CSGCPCommonFunctions.RETVAL_WAIT_FOR_C2DM, CSGCPCommonFunctions.HandleRegister(context, account, "secret"));
		// A job with zero pages yields nothing to print, which ends in the service error dialog.
		CloudPrintServer.submit(CSGCPCommonFunctions.getPrinterId(context), "Empty", 0, false);
		host.launch(null);
		host.c2dm("RECEIVE", "notification", CSGCPCommonFunctions.getPrinterId(context));
		// The error appears as the second open dialog.
		host.waitFor("the error", () -> host.dialogs().size() == 2, 30000);
		assertEquals(context.getString(R.string.CS_STRING_PRINTJINNI_SERVICE_ERROR_MESSAGE) + "\n\n" + context.getString(R.string.CS_STRING_PRINTJINNI_TRY_AGAIN_TEXT),
				((TextView) host.find("textview1")).getText().toString());
	}

	@Test
	public void fetchReadsEachQueuedJobAndNoJobsAsAnEmptyQueue() throws Exception {
		CSGCPCommonFunctions.setState(context, CSGCPCommonFunctions.STATE_NOT_REGISTERED);
		CSGCPCommonFunctions.HandleRegister(context, account, "secret");
		String printerId = CSGCPCommonFunctions.getPrinterId(context);
		// With nothing queued, fetchJobs returns an empty queue that isEmpty() can read.
		assertTrue(CSGCPCommonFunctions.fetchJobs(context).isEmpty());
		String letter = CloudPrintServer.submit(printerId, "Letter", 2, true);
		CloudPrintServer.submit(printerId, "Memo", 1, false);
		Queue<CSGCPJobData> fetched = CSGCPCommonFunctions.fetchJobs(context);
		assertEquals(2, fetched.size());
		// The queue's order is not relied on; the letter job is found by its id.
		CSGCPJobData job = fetched.stream().filter(j -> j.getFileJobID().equals(letter)).findFirst().get();
		// The file URL is the cloud print download address followed by the job id.
		assertEquals("Letter application/pdf 2 https://www.google.com/cloudprint/download?id=" + letter,
				job.getFileName() + " " + job.getContentType() + " " + job.getNumberOfPages() + " " + job.getFileURL());
	}
}
