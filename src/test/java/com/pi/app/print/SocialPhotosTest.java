package com.pi.app.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import host.AppHost;
import host.flickr.FlickrServer;
import host.printer.PrinterStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class SocialPhotosTest {
	@Rule
	public PrintJobs jobs = new PrintJobs();

	@Test
	public void flickrPhotoReachesPrinter() throws Exception {
		File photos = jobs.newFolder();
		FlickrServer.start(photos);
		PrinterStandIn printer = jobs.printer("127.0.0.11", 2);
		AppHost host = jobs.app("127.0.0.10", "127.0.0.11", 2);
		// just behind the Social button's registration and subscription check: the job the home screen queues
		CSProcessRootActivity.addJob(new CSHomeScreen().gatherFileParamsSN());
		host.launch(new Intent(RuntimeEnvironment.getApplication(), CSProcessRootActivity.class));
		host.tap("Flickr");
		host.web();
		host.tap("Holiday (2)");
		host.waitFor("photos", () -> ((GridView) host.find("flickrgridview")).getCount() == 2, 10000);
		host.tap("ImageViewItem");
		assertEquals(CSImagePreviewScreen.class, host.top().getClass());
		assertEquals("blue", host.top().getTitle());
		assertArrayEquals(Files.readAllBytes(new File(photos, "Holiday/blue.jpg").toPath()),
				Files.readAllBytes(Paths.get(CSProcessInputAndProgressScreen._downloadImagesPathVector.get(0))));
		host.tap("leftButton");
		assertEquals(CSPrintSettingsScreen.class, host.top().getClass());
		host.tap("printbtn");
		// The printed job must carry an image 320 wide.
		assertTrue(printer.nextJob(20000).text().contains("/Width 320"));
	}
}
