package com.pi.app.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.selveren.documentscanlib.CropImageView;

import host.AppHost;
import host.camera.CameraStandIn;
import host.printer.PrinterStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	/**
	 * This is the folder the app saves scans into; the assertions and clean() read it directly.
	 */
	static final File SAVED = new File("/sdcard/PiSavedFiles");

	@Rule
	public PrintJobs jobs = new PrintJobs();
	AppHost host;
	Context context = RuntimeEnvironment.getApplication();

	/**
	 * The home screen, the default printer at 127.0.0.71, then the device on the Wi-Fi network if
	 * any (the screen's printer search would sweep its /24 beyond the test).
	 */
	void home(String wifi) throws Exception {
		// The host is built on the first call only; a later call, as in the barcode test,
		// relaunches on the same host.
		if (host == null)
			host = jobs.app(null, "127.0.0.71", 2);
		// The screen is launched while there is no Wi-Fi address, and the given address, which may
		// be null, is set only once the screen is up.
		host.wifi(null);
		host.launch(null);
		host.wifi(wifi);
	}

	void capturePage() {
		capturePages(1);
	}

	/**
	 * Captures the camera's document as pages, the whole picture in view to crop with the crop frame on the page's
	 * corners (the page is 120-780 of the scene's 900 across, 110-1090 of its 1200 down), and goes on to the save screen.
	 */
	void capturePages(int pages) {
		host.tap("imagebar11");
		for (int page = 1; page <= pages; page++) {
			host.tap("camera_button");
			CropImageView crop = (CropImageView) host.find("scan_view");
			// The drawable's bounds are mapped through the image matrix and must lie inside the
			// view, which means the whole picture is in view.
			float[] corners = { 0, 0, crop.getDrawable().getIntrinsicWidth(), crop.getDrawable().getIntrinsicHeight() };
			crop.getImageMatrix().mapPoints(corners);
			assertTrue(corners[0] >= 0 && corners[1] >= 0 && corners[2] <= crop.getWidth() && corners[3] <= crop.getHeight());
			// Expected corners are scaled from the 900 by 1200 scene to four times the drawable's
			// size. For a drawable 900 wide, w is 3600, corner 120 maps to 120*3600/900 = 480, and
			// the tolerance is w/50 = 72.
			int w = crop.getDrawable().getIntrinsicWidth() * 4, h = crop.getDrawable().getIntrinsicHeight() * 4;
			List<Point> frame = crop.getCropPoints();
			for (int[] c : new int[][] { { 120, 110 }, { 780, 110 }, { 780, 1090 }, { 120, 1090 } })
				assertTrue(frame.toString(), frame.stream().anyMatch(p -> Math.abs(p.x - c[0] * w / 900) < w / 50 && Math.abs(p.y - c[1] * h / 1200) < h / 50));
			host.tap("save_button");
			// The counter shows how many pages have been captured so far, so it reads 2 after the
			// second page.
			assertEquals("" + page, text("capture_count_tv"));
		}
		host.tap("done_button");
		assertEquals(SaveImageActivity.class, host.top().getClass());
	}

	String text(String id) {
		return ((TextView) host.find(id)).getText().toString();
	}

	void save(String button, String name) {
		host.tap("save_image_button");
		// the dialog's title reads light on its dark window
		assertTrue(Color.luminance(((TextView) host.find(context.getString(R.string.CS_STRING_PRINTJINNI_TITLE))).getCurrentTextColor()) > 0.5f);
		host.tap(button);
		host.type("FileNameText", name);
		host.tap("btnOk");
	}

	@After
	public void clean() {
		CameraStandIn.reset();
		// Only files named by these tests are deleted; anything else in the folder stays.
		for (File f : SAVED.listFiles())
			if (f.getName().startsWith("scantest"))
				f.delete();
	}

	@Test
	public void twoCapturedPagesAreSavedAsAPdfThatSavedDocumentsList() throws Exception {
		home(null);
		capturePages(2);
		save("btnOk", "scantest-pdf");
		assertEquals(CSSavedDocuments.class, host.top().getClass());
		host.find("scantest-pdf.pdf");
		// ISO-8859-1 maps every byte to one char, so the binary PDF can be searched as text
		// without decoding errors.
		String pdf = new String(Files.readAllBytes(new File(SAVED, "scantest-pdf.pdf").toPath()), "ISO-8859-1");
		// "/Count 2 " in the page tree shows that both pages went into one PDF; on failure the
		// first 200 chars are printed.
		assertTrue(pdf.substring(0, 200), pdf.startsWith("%PDF-") && pdf.contains("/Count 2 "));
	}

	@Test
	public void quickPrintSendsThePageOnce() throws Exception {
		PrinterStandIn printer = jobs.printer("127.0.0.71", 2);
		home("127.0.0.70");
		capturePage();
		host.tap("print_btn");
		host.tap("printbtn");
		// One captured page must give a job that declares one page; nextJob waits up to 20000 ms.
		assertTrue(printer.nextJob(20000).text().contains("%%Pages: 1"));
		// A second open dialog marks the end of printing.
		host.waitFor("the end dialog", () -> host.dialogs().size() > 1, 10000);
		host.tap("singlebuttonok");
		// back on the scanned pages, and nothing is left queued for the next job the app is handed
		assertEquals(SaveImageActivity.class, host.top().getClass());
		host.launch(new Intent(context, CSProcessRootActivity.class));
		assertEquals(SaveImageActivity.class, host.top().getClass());
	}

	@Test
	public void savesAskBeforeReplacingAndKeepTheType() throws Exception {
		home(null);
		capturePage();
		// btnNo saves a JPEG, which is the .jpg file checked next.
		save("btnNo", "scantest-j");
		host.back();
		File jpeg = new File(SAVED, "scantest-j.jpg");
		// the page is cut out of the picture: near its edges (the crop frame moves in quarter-resolution steps) it is the page's white, not the table
		Bitmap page = BitmapFactory.decodeFile(jpeg.getPath());
		// The offset in is 1% of the width, for example 10 px on a page 1000 wide, so each sample
		// sits just inside a corner.
		int w = page.getWidth(), h = page.getHeight(), in = w / 100;
		for (int[] p : new int[][] { { in, in }, { w - in, in }, { w - in, h - in }, { in, h - in } })
			assertTrue(Color.luminance(page.getPixel(p[0], p[1])) > 0.8f);
		// Back-dating the file lets the later lastModified() > 0 check show that replacing really
		// rewrote it.
		jpeg.setLastModified(0);
		save("btnNo", "scantest-j");
		host.find("File \"scantest-j.jpg\" already exists. Do you want to replace it?");
		host.tap("Yes");
		assertEquals(CSSavedDocuments.class, host.top().getClass());
		// The replace kept the type: no PDF of the same name was written.
		assertTrue(jpeg.lastModified() > 0 && !new File(SAVED, "scantest-j.pdf").exists());
		host.back();
		save("btnNo", "scantest-j");
		host.find("File \"scantest-j.jpg\" already exists. Do you want to replace it?");
		// Declining the replace and cancelling the name dialog leaves the existing file untouched.
		host.tap("No");
		host.tap("Cancel");
		// a file that cannot be written is not reported as saved
		save("btnNo", "scantest/none");
		assertEquals(SaveImageActivity.class, host.top().getClass());
	}

	@Test
	public void sharingGoesThroughAChooser() throws Exception {
		home(null);
		capturePage();
		host.tap("share_to_button");
		host.tap("btnOk");
		// The started activity is a chooser that carries the share intent as EXTRA_INTENT.
		Intent pdf = shadowOf(host.top()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND + " application/pdf", pdf.getAction() + " " + pdf.getType());
		// btnOk shares a PDF, and the file behind its URI must be non-empty.
		assertTrue(new File(((Uri) pdf.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
		host.tap("share_to_button");
		host.tap("btnNo");
		Intent jpegs = shadowOf(host.top()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		ArrayList<Uri> pages = jpegs.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// btnNo shares the pages as JPEGs, one URI per captured page, so there is one here.
		assertEquals(Intent.ACTION_SEND_MULTIPLE + " 1", jpegs.getAction() + " " + pages.size());
	}

	@Test
	public void qrAndBarcodeFramesShowTheirText() throws Exception {
		home("127.0.0.70");
		// The QR picture is set before the scanner opens, so its first frame decodes.
		CameraStandIn.show(CameraStandIn.code(BarcodeFormat.QR_CODE, "https://example.com/pi"));
		host.tap("imagebar12");
		assertEquals(CSCodeView.class, host.top().getClass());
		assertEquals("https://example.com/pi", text("code_text"));
		host.tap("code_open_btn");
		assertEquals(Uri.parse("https://example.com/pi"), shadowOf(host.top()).getNextStartedActivity().getData());
		CameraStandIn.show(CameraStandIn.code(BarcodeFormat.CODE_128, "PI-0042"));
		// home() relaunches on the same host while the CODE_128 picture stays set for the barcode
		// button.
		home("127.0.0.70");
		host.tap("imagebar31");
		assertEquals("PI-0042", text("code_text"));
		// For the CODE_128 text the open button is hidden, unlike for the QR code's URL.
		assertFalse(host.find("code_text").getRootView().findViewById(R.id.code_open_btn).isShown());
	}

	@Test
	public void codeFoundOfflineOpensOnceWiFiIsOn() throws Exception {
		home(null);
		CameraStandIn.show(CameraStandIn.code(BarcodeFormat.QR_CODE, "PI-0042"));
		host.tap("imagebar12");
		// With no network the app asks first; turning Wi-Fi on before tapping Yes lets the code
		// view open.
		host.find(context.getString(R.string.CS_STRING_PRINTJINNI_INTERNET_WIFI_CHECK_DIALOG2));
		host.wifi("127.0.0.70");
		host.tap("Yes");
		host.waitFor("the code view", () -> host.top() instanceof CSCodeView, 20000);
	}
}
