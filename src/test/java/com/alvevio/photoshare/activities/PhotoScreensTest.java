/*
 * Robolectric tests that drive the photo album screens through an AppHost against local Flickr and
 * Google servers reading a temporary photo directory. Each test opens an album list, taps items by
 * label or view name, and waits up to 10 seconds for grid counts or error dialogs before checking
 * the top screen.
 */
package com.alvevio.photoshare.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;

import com.alvevio.photoshare.constants.CSPhotoShareConstants;
import com.pi.app.print.CSImagePreviewScreen;
import com.pi.app.print.R;

import host.AppHost;
import host.flickr.FlickrServer;
import host.google.GoogleServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PhotoScreensTest {

	AppHost host = new AppHost();
	File photos;

	@Before
	public void setUp() throws Exception {
		// A fresh directory per test, which the servers started later are given.
		photos = Files.createTempDirectory("photos").toFile();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host.wifi("127.0.0.10");
	}

	void open(Class<?> screen) {
		host.launch(new Intent(RuntimeEnvironment.getApplication(), screen));
		host.web();
	}

	/**
	 * Counts items in the grid found as "flickrgridview"; the Google and Picasa checks read the
	 * same view.
	 */
	int shown() {
		return ((GridView) host.find("flickrgridview")).getCount();
	}

	@Test
	public void flickrPhotostreamPagesByTotal() throws Exception {
		FlickrServer.start(photos);
		// Ten copies of Garden/green.jpg enlarge the photostream; the server is started again
		// after copying.
		for (int i = 0; i < 10; i++)
			Files.copy(new File(photos, "Garden/green.jpg").toPath(), new File(photos, "Garden/more" + i + ".jpg").toPath());
		FlickrServer.start(photos);
		open(CSFlickrAlbumlist.class);
		host.tap("Your Photostream");
		host.waitFor("page 1", () -> shown() == 10, 10000);
		host.tap("more_photos_btn");
		// The second page brings the grid from 10 to 13, and the more button must then be hidden.
		host.waitFor("page 2", () -> shown() == 13, 10000);
		assertFalse(host.top().findViewById(R.id.more_photos_btn).isShown());
	}

	@Test
	public void flickrGridNetworkErrorLeavesLaterTasksRunning() throws Exception {
		FlickrServer flickr = FlickrServer.start(photos);
		open(CSFlickrAlbumlist.class);
		// Stopping the server after the list is shown makes each album tap fail.
		flickr.stop();
		String message = "No internet connection. Check your network and try again.";
		host.tap("Holiday (2)");
		host.waitFor("the error", () -> !host.dialogs().isEmpty(), 10000);
		host.find(message);
		host.tap("btnOk");
		// A second album tap after dismissing the first error must still run: it opens the Garden
		// screen and shows the same message.
		host.tap("Garden (1)");
		host.waitFor("the error again", () -> !host.dialogs().isEmpty(), 10000);
		assertEquals("Garden", host.top().getTitle());
		host.find(message);
	}

	@Test
	public void googlePlusAndPicasaAlbums() throws Exception {
		GoogleServer.start(photos);
		open(CSGPlusAlbumList.class);
		host.tap("Holiday (2)");
		host.waitFor("Google+ photos", () -> shown() == 2, 10000);
		// a photo gone from the album asks to try again, and the grid takes the next tap
		new File(photos, "Holiday/blue.jpg").renameTo(new File(photos, "blue.jpg"));
		// Removing the cached copy as well makes the tap fetch the photo, which is now missing
		// from the album.
		new File(CSPhotoCache.getImageCachedpath("https://picasaweb.google.com/photos/Holiday/blue.jpg", CSPhotoShareConstants.gplus_album_image_cache_path)).delete();
		host.tap("ImageViewItem");
		host.waitFor("the error", () -> !host.dialogs().isEmpty(), 10000);
		host.find("The photo could not be downloaded. Do you want to try again?");
		host.tap("No");
		// With the photo back, the next tap opens the preview.
		new File(photos, "blue.jpg").renameTo(new File(photos, "Holiday/blue.jpg"));
		host.tap("ImageViewItem");
		assertEquals(CSImagePreviewScreen.class, host.top().getClass());
		// Picasa takes the same stored sign-in
		host.launch(new Intent(RuntimeEnvironment.getApplication(), CSPicasaAlbumsList.class));
		host.tap("Garden (1)");
		assertEquals(CSPicasaAlbumPhotosList.class, host.top().getClass());
		host.waitFor("Picasa photos", () -> shown() == 1, 10000);
		host.tap("ImageViewItem");
		assertEquals(CSImagePreviewScreen.class, host.top().getClass());
		assertEquals("green", host.top().getTitle());
	}
}
