package com.pi.app.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.webkit.WebView;

import com.pi.core.CSMediator;
import com.pi.core.CSSubscriptionInfo;
import com.pi.core.CSSubscriptionsManager;

import host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CopyPasteTest {

	AppHost host = new AppHost();

	/** The home screen of a registered user with the "MS Office" subscription, the text (if any) on the clipboard. */
	void home(String clip) throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		CSMediator.getInstance(c);
		CSMediator.getSharedPreferences().edit().putBoolean("ON_BOARDING", false).putBoolean("EULA_ACCEPTED", true)
				.putString("APP_VERSION", c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName).commit();
		host.launch(null);
		CSSubscriptionsManager.setBaseRegistrationComplete(c);
		CSMediator.getInstance(c).getSubscriptionsManager(c).updateSubscription(c, new CSSubscriptionInfo("MS Office", "2099-12-31"));
		if (clip != null)
			((ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE)).setText(clip);
	}

	/** The app's state outlives a test in this JVM: close its screens and clear its settings. */
	@After
	public void close() {
		host.close();
		CSMediator.getSharedPreferences().edit().clear().commit();
	}

	@Test
	public void pastedParagraphsBecomeJpegPagesAndPreview() throws Exception {
		home("The first paragraph of pasted text.\nThe second one, 100% plain.");
		host.tap("imagebar2");
		assertEquals(CSHTMLPreviewAndRenderScreen.class, host.top().getClass());
		assertTrue(host.describe(), host.describe().contains("The first paragraph of pasted text. The second one, 100% plain."));
		assertTrue(host.describe(), host.dialogs().isEmpty());
		assertEquals(1, CSProcessInputAndProgressScreen._downloadImagesPathVector.size());
		Bitmap page = BitmapFactory.decodeFile(CSProcessInputAndProgressScreen._downloadImagesPathVector.get(0));
		int dark = 0;
		for (int y = 0; y < page.getHeight(); y++)
			for (int x = 0; x < page.getWidth(); x++)
				dark += (page.getPixel(x, y) & 0xFF) < 0x80 ? 1 : 0;
		assertTrue(dark > 500);
		assertEquals(1, CSProcessInputAndProgressScreen._csJobStatus.getTotalDownloadPages());
	}

	@Test
	public void emptyClipboardShowsTheEmptyMessage() throws Exception {
		home(null);
		String empty = host.top().getString(R.string.CS_STRING_PASTE_BOARD_CONTENT_EMPTY_MESSAGE);
		host.tap("imagebar2");
		host.find(empty);
		host.tap("singlebuttonok");
		// a paste job that reaches the preview after the clipboard was emptied
		CSProcessRootActivity.addJob(((CSHomeScreen) host.top()).gatherFileParams());
		host.launch(new Intent(host.top(), CSProcessRootActivity.class));
		host.find(empty);
		host.tap("singlebuttonok");
		assertEquals(CSHomeScreen.class, host.top().getClass());
	}

	@Test
	public void slicesEndOnWhiteRowsAndABlankTailIsNoPage() throws Exception {
		home("text");
		host.tap("imagebar2");
		CSHTMLPreviewAndRenderScreen preview = (CSHTMLPreviewAndRenderScreen) host.top();
		final Picture picture = new Picture();
		Canvas canvas = picture.beginRecording(320, 2100);
		canvas.drawColor(Color.WHITE);
		canvas.drawRect(0, 1000, 320, 1050, new Paint());
		picture.endRecording();
		preview.onPageFinishedListener(new WebView(preview) {
			@Override
			public Picture capturePicture() {
				return picture;
			}
		}, picture);
		assertEquals(2, CSProcessInputAndProgressScreen._downloadImagesPathVector.size());
		assertEquals(1000, BitmapFactory.decodeFile(CSProcessInputAndProgressScreen._downloadImagesPathVector.get(0)).getHeight());
		assertEquals(1024, BitmapFactory.decodeFile(CSProcessInputAndProgressScreen._downloadImagesPathVector.get(1)).getHeight());
	}
}
