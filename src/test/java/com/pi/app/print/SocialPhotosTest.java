package com.pi.app.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;

import host.AppHost;
import host.flickr.FlickrServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class SocialPhotosTest {

	@Test
	public void flickrPhotoReachesPreview() throws Exception {
		File photos = Files.createTempDirectory("flickr").toFile();
		FlickrServer.start(photos);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppHost host = new AppHost();
		host.wifi("127.0.0.10");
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
	}
}
