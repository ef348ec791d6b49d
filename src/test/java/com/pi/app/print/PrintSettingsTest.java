package com.pi.app.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Spinner;

import com.pi.core.CSPrinterInfo;

import host.AppHost;
import host.printer.PrinterStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PrintSettingsTest {
	@Rule
	public PrintJobs jobs = new PrintJobs();

	@Test
	public void settingsOfScannedPagesReachTheJobAndQuickPrintUsesThem() throws Exception {
		PrinterStandIn printer = jobs.printer("127.0.0.61", 2);
		AppHost host = jobs.app("127.0.0.60", "127.0.0.61", 2);
		// three scanned pages, printed as the scanner's quick print sends them
		ArrayList<Uri> pages = new ArrayList<Uri>();
		for (int i = 1; i <= 3; i++)
			pages.add(Uri.fromFile(jobs.photo("scan" + i + ".jpg", 30 + 10 * i, 60)));
		Bundle fileParams = new Bundle();
		fileParams.putParcelableArrayList("filePaths", pages);
		fileParams.putString("fileSource", "android_FileExplorer");
		fileParams.putString("mimeType", "image/jpg");
		fileParams.putString("fileExtnType", "jpg");
		host.launch(new Intent(RuntimeEnvironment.getApplication(), CSProcessInputAndProgressScreen.class).putExtra("ScannerActivity", 0)
				.putExtra("skipDiscovery", 0).putExtra("CSPRINTERINFO", new CSPrinterInfo("Office", "127.0.0.61", 2)).putExtra("fileParams", fileParams));

		Spinner paper = (Spinner) host.find("papersize_list");
		assertEquals(4, paper.getCount());
		paper.setSelection(3); // 5x7
		((Spinner) host.find("color_list")).setSelection(1);
		// Copies go from 1 to 2.
		host.tap("copiesIncreaseButton");
		host.tap("rangedisplaybtn");
		// After "+" and OK only pages 2 and 3 are sent: two pages with widths 50 and 60, and none
		// with width 40.
		host.tap("+");
		host.tap("pagesok");
		host.tap("duplexcheckBox");
		host.tap("printbtn");
		String job = printer.nextJob(20000).text();
		// 5x7 inches at 72 points per inch gives a PageSize of [360 504].
		for (String shown : new String[] { "%%Pages: 2", "<< /Duplex true >>", "<< /PageSize [ 360 504 ]/NumCopies 2", "/DeviceGray", "/Width 50", "/Width 60" })
			assertTrue(shown, job.contains(shown));
		assertFalse(job.contains("/Width 40"));
		host.tap("singlebuttonok");

		host.launch(PrintJobs.share(jobs.photo("photo.jpg", 60, 40)));
		// The summary shows the saved paper, colour and duplex choices, with copies back to 1.
		host.find("5x7, 1 copy, B&W, Two-sided");
		host.tap("print_btn");
		job = printer.nextJob(20000).text();
		for (String shown : new String[] { "<< /Duplex true >>", "<< /PageSize [ 360 504 ]/NumCopies 1", "/DeviceGray" })
			assertTrue(shown, job.contains(shown));
	}
}
