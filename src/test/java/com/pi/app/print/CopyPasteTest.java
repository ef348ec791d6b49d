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
import host.printer.PrinterStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CopyPasteTest {

	@Rule
	public PrintJobs jobs = new PrintJobs();
	/**
	 * Set by home() and used by every test in the class.
	 */
	AppHost host;

	/** The home screen of a registered user with the "MS Office" subscription, the text (if any) on the clipboard. */
	void home(String clip) throws Exception {
		host = jobs.app("127.0.0.110", "127.0.0.111", 2);
		host.launch(null);
		Context c = host.top();
		CSSubscriptionsManager.setBaseRegistrationComplete(c);
		// The subscription's expiry lies far ahead, so it counts as active.
		CSMediator.getInstance(c).getSubscriptionsManager(c).updateSubscription(c, new CSSubscriptionInfo("MS Office", "2099-12-31"));
		if (clip != null)
			((ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE)).setText(clip);
	}

	@Test
	public void pastedParagraphsArePreviewedAndPrintedAsAJpegPage() throws Exception {
		PrinterStandIn printer = jobs.printer("127.0.0.111", 2);
		// The preview shows the two lines joined with a space.
		home("The first paragraph of pasted text.\nThe second one, 100% plain.");
		host.tap("imagebar2");
		assertEquals(CSHTMLPreviewAndRenderScreen.class, host.top().getClass());
		assertTrue(host.describe(), host.describe().contains("The first paragraph of pasted text. The second one, 100% plain."));
		assertTrue(host.describe(), host.dialogs().isEmpty());
		assertEquals(1, CSProcessInputAndProgressScreen._downloadImagesPathVector.size());
		Bitmap page = BitmapFactory.decodeFile(CSProcessInputAndProgressScreen._downloadImagesPathVector.get(0));
		// Pixels whose low byte, blue, is below 0x80 count as dark, and more than 500 of them show
		// that text was drawn on the page.
		int dark = 0;
		for (int y = 0; y < page.getHeight(); y++)
			for (int x = 0; x < page.getWidth(); x++)
				dark += (page.getPixel(x, y) & 0xFF) < 0x80 ? 1 : 0;
		assertTrue(dark > 500);
		assertEquals(1, CSProcessInputAndProgressScreen._csJobStatus.getTotalDownloadPages());
		host.tap("leftButton");
		host.tap("printbtn");
		PrinterStandIn.Job job = printer.nextJob(20000);
		assertEquals("PostScript", job.language);
		// Checks for a single page, a JPEG embedded through DCTDecode, and a height equal to the
		// page image's.
		assertTrue(job.text().contains("%%Pages: 1\n") && job.text().contains("/DCTDecode filter") && job.text().contains("/Height " + page.getHeight() + "\n"));
		// The end dialog sits above another, so more than one dialog must be up.
		host.waitFor("the end dialog", () -> host.dialogs().size() > 1, 10000);
		host.find("The document was sent to the printer.");
		host.tap("singlebuttonok");
	}

	@Test
	public void emptyClipboardShowsTheEmptyMessage() throws Exception {
		home(null);
		// The message is read from resources, so the test does not depend on its wording.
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
		// A 320 by 2100 picture, white with a black band from row 1000 to row 1050, since the
		// default Paint is black.
		Canvas canvas = picture.beginRecording(320, 2100);
		canvas.drawColor(Color.WHITE);
		canvas.drawRect(0, 1000, 320, 1050, new Paint());
		picture.endRecording();
		// The WebView returns the recorded picture, so slicing runs on known content without real
		// rendering.
		preview.onPageFinishedListener(new WebView(preview) {
			@Override
			public Picture capturePicture() {
				return picture;
			}
		}, picture);
		// The first slice ends on white row 999, 1000 rows high, and the second covers rows 1000
		// to 2023, 1024 high; rows 2024 to 2099 are blank, so they make no page.
		assertEquals(2, CSProcessInputAndProgressScreen._downloadImagesPathVector.size());
		assertEquals(1000, BitmapFactory.decodeFile(CSProcessInputAndProgressScreen._downloadImagesPathVector.get(0)).getHeight());
		assertEquals(1024, BitmapFactory.decodeFile(CSProcessInputAndProgressScreen._downloadImagesPathVector.get(1)).getHeight());
	}
}
