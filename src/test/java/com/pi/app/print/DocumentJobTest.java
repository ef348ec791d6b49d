package com.pi.app.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.pi.core.AppState;
import com.pi.core.CSSubscriptionsManager;
import com.pi.sdk.cloud.CSJobStatus;

import host.AppHost;
import host.cloud.ConversionServer;
import host.printer.PrinterStandIn;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.Random;

import javax.imageio.ImageIO;

/** A document shared to the app goes through the conversion server; its errors show the app's messages. */
@RunWith(RobolectricTestRunner.class)
public class DocumentJobTest {

	@Rule
	public PrintJobs jobs = new PrintJobs();
	final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		ConversionServer.start();
	}

	@After
	public void tearDown() throws Exception {
		AppState.end();
	}

	Intent share(File file) {
		// A generic binary type with a file Uri, addressed to the launcher as a share from another
		// app would be.
		return new Intent(Intent.ACTION_SEND).setType("application/octet-stream").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)).setClassName(context, CSAppLauncher.class.getName());
	}

	@Test
	public void sharedPdfNeedsRegistrationThenIsConvertedPreviewedAndPrinted() throws Exception {
		PrinterStandIn printer = jobs.printer("127.0.0.61", 2);
		AppHost host = jobs.app("127.0.0.60", "127.0.0.61", 2);
		File pdf = jobs.newFile("two pages.pdf");
		try (PDDocument document = new PDDocument()) {
			for (int i = 1; i <= 2; i++) {
				PDPage page = new PDPage(PDRectangle.LETTER);
				document.addPage(page);
				try (PDPageContentStream content = new PDPageContentStream(document, page)) {
					content.beginText();
					content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 36);
					content.newLineAtOffset(72, 700);
					content.showText("Page " + i);
					content.endText();
					// Noise does not compress, so the file takes more than one upload chunk
					BufferedImage noise = new BufferedImage(180, 180, BufferedImage.TYPE_INT_RGB);
					// Seeded with the page number, so the noise and the file size repeat from run
					// to run.
					Random random = new Random(i);
					for (int p = 0; p < 180 * 180; p++)
						noise.setRGB(p % 180, p / 180, random.nextInt());
					content.drawImage(LosslessFactory.createFromImage(document, noise), 72, 400);
				}
			}
			document.save(pdf);
		}
		AppState.restart(context, false);
		host.launch(share(pdf));
		// Without registration the share stops at the registration screen.
		assertEquals(CSMainRegistrationScreen.class, host.top().getClass());

		// From just behind the check: registered, as the registration screen leaves it on success
		CSSubscriptionsManager.setBaseRegistrationComplete(context);
		// Cleared so that only calls made after registration are counted.
		ConversionServer.calls.clear();
		// Finishing the registration screen lets the waiting job go on, as it would after a
		// successful registration.
		host.top().finish();
		host.waitFor("two pages", () -> host.top() instanceof CSQuickPrint && CSProcessInputAndProgressScreen._csJobStatus.getNumPagesDownloaded() == 2, 60000);
		// More than one SendData shows a chunked upload, and CloseSession must be the final call.
		assertTrue(Collections.frequency(ConversionServer.calls, "SendData") > 1);
		assertTrue(Collections.frequency(ConversionServer.calls, "GetDocument") > 2);
		assertEquals("CloseSession", ConversionServer.calls.get(ConversionServer.calls.size() - 1));
		assertEquals(2, CSProcessInputAndProgressScreen._downloadImagesPathVector.size());
		for (String page : CSProcessInputAndProgressScreen._downloadImagesPathVector) {
			BufferedImage image = ImageIO.read(new File(page));
			// 1275 by 1650, within 1, is Letter (8.5 by 11 in) at 150 dpi.
			assertEquals(1275, image.getWidth(), 1);
			assertEquals(1650, image.getHeight(), 1);
		}
		assertNotNull(((ImageView) host.find("imageView")).getDrawable());
		host.tap("print_btn");
		PrinterStandIn.Job job = printer.nextJob(20000);
		assertEquals("PostScript", job.language);
		// Each page has its own DSC %%Page comment.
		assertTrue(job.text().contains("\n%%Page: 1 1\n") && job.text().contains("\n%%Page: 2 2\n"));
		host.waitFor("the end dialog", () -> host.dialogs().size() > 1, 10000);
		host.find(context.getString(R.string.CS_STRING_PRINTJINNI_PRINT_SUCCESSFUL_MESSAGE));
		host.tap("singlebuttonok");
		// After OK no activity remains.
		assertNull(host.top());
	}

	@Test
	public void unreadableUnconvertibleAndOversizedDocumentsShowTheAppsMessages() throws Exception {
		AppHost host = jobs.app("127.0.0.60", null, 0);
		AppState.restart(context, true);
		// Never created, so it cannot be read.
		File missing = new File(jobs.getRoot(), "missing.pdf");
		File docx = jobs.newFile("letter.docx");
		File big = jobs.newFile("big.pdf");
		try (RandomAccessFile file = new RandomAccessFile(docx, "rw")) {
			// Starts with the ZIP signature that .docx files use, but is not a document.
			file.write("PK\3\4 not a document".getBytes());
		}
		try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
			// A length of 5,200,000 bytes shows as 4.96 in the message: 5200000 / 1048576 is about
			// 4.959.
			file.setLength(5200000);
		}
		String tryAgain = "\n\n" + context.getString(R.string.CS_STRING_PRINTJINNI_TRY_AGAIN_TEXT);
		// Indexed like files: missing gives the service error with try-again, docx gives the
		// corrupt-file text, and big gives the size limit.
		String[] messages = { context.getString(R.string.CS_STRING_PRINTJINNI_SERVICE_ERROR_MESSAGE) + tryAgain,
				context.getString(R.string.CS_STRING_PRINTJINNI_SELECT_FILE_CORRUPT),
				context.getString(R.string.CS_STRING_PRINTJINNI_FILE_SIZE_EXCEEDS_LIMIT_MESSAGE, "4.96") };
		File[] files = { missing, docx, big };
		for (int i = 0; i < files.length; i++) {
			host.launch(share(files[i]));
			// Waits up to 30 s for a nonzero error code with two dialogs up.
			host.waitFor("error message", () -> host.top() instanceof CSProcessInputAndProgressScreen && CSProcessInputAndProgressScreen._csJobStatus.getErrorCode() != 0 && host.dialogs().size() == 2, 30000);
			assertEquals(messages[i], ((TextView) host.find("textview1")).getText().toString());
			host.tap("singlebuttonok");
			assertEquals(null, host.top());
		}
	}

	@Test
	public void cloudErrorCodesMapToTheAppsMessages() {
		CSProcessInputAndProgressScreen._csJobStatus = new CSJobStatus();
		CSProcessInputAndProgressScreen screen = Robolectric.buildActivity(CSProcessInputAndProgressScreen.class, new Intent().putExtra("SNCode", 555)).setup().get();
		// Parallel arrays of code, detail and expected text, where 0 means the detail is shown as
		// it is: code 100 with a detail shows it, and without one shows the service error.
		int[] codes = { -3, -2, 1, 101, 100, 100, 7 };
		String[] details = { null, null, null, null, null, "Conversion stopped", null };
		int[] texts = { R.string.CS_STRING_PRINTJINNI_UNABLE_READ_FILE_MESSAGE, R.string.CS_STRING_PRINTJINNI_SDCARD_LOW_MEMORY_MESSAGE, R.string.CS_STRING_PRINTJINNI_SERVICE_ERROR_MESSAGE,
				R.string.CS_STRING_PRINTJINNI_LOW_MEMORY_WARNING_MESSAGE, R.string.CS_STRING_PRINTJINNI_SERVICE_ERROR_MESSAGE, 0, R.string.CS_STRING_PRINTJINNI_SERVICE_ERROR_MESSAGE };
		for (int i = 0; i < codes.length; i++) {
			CSProcessInputAndProgressScreen._csJobStatus.setErrorCode(codes[i]);
			CSProcessInputAndProgressScreen._csJobStatus.setErrorMessage(details[i]);
			screen.displayCloudErrorDialog();
			Dialog dialog = ShadowDialog.getLatestDialog();
			String expected = texts[i] == 0 ? details[i] : screen.getString(texts[i]);
			assertEquals(expected + "\n\n" + screen.getString(R.string.CS_STRING_PRINTJINNI_TRY_AGAIN_TEXT), ((TextView) dialog.findViewById(R.id.textview1)).getText().toString());
			// Dismissed so that the next getLatestDialog returns the new dialog.
			dialog.dismiss();
		}
		// A subscription warning (2) lets the job go on without a message
		CSProcessInputAndProgressScreen._csJobStatus.setErrorCode(2);
		// The latest dialog is the same before and after the call, so none was shown.
		Dialog last = ShadowDialog.getLatestDialog();
		screen.displayCloudErrorDialog();
		assertEquals(last, ShadowDialog.getLatestDialog());
	}
}
