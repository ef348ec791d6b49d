/*
 * Tests the saved-documents screen on files written straight into the app's saved-file folder. It
 * covers listing, filtering by search text, deleting with a long press and confirmation, opening a
 * JPEG to print, and the empty state after the last file is deleted. clean runs before and after
 * each test, so the folder holds only that test's files.
 */
package com.pi.app.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;

import com.pi.app.common.CSUIUtils;
import com.pi.core.AppState;
import com.pi.core.CSAppStrings;

import host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CSSavedDocumentsTest {

	/**
	 * The folder both tests write into, the screen lists, and clean empties.
	 */
	final File dir = new File(CSAppStrings.CSPRINTIJINNI_APP_SAVED_FILE_PATH);

	/** A device whose saved-files folder holds only what the test puts there, in a new process. */
	@Before
	@After
	public void clean() throws Exception {
		CSUIUtils.deletePiSavedFiles(dir);
		AppState.end();
	}

	/** Long-presses a listed file and confirms its deletion. */
	static void delete(AppHost host, String name) {
		host.longPress(name);
		host.tap("btnOk");
	}

	@Test
	public void listSearchDeleteAndOpenToPrint() throws Exception {
		AppHost host = new AppHost();
		// The preferences are preset past onboarding and the EULA, so launch goes straight to
		// home.
		RuntimeEnvironment.getApplication().getSharedPreferences("0x2d84b47281c0ef9bL", 0).edit().putBoolean("ON_BOARDING", false).putBoolean("EULA_ACCEPTED", true).putString("APP_VERSION", "1.0").commit();
		host.launch(null);
		File jpg = new File(dir, "Scan one.jpg");
		Bitmap page = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		page.eraseColor(0xff3060c0);
		try (FileOutputStream out = new FileOutputStream(jpg)) {
			page.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Empty PDFs are enough, since only their names and count are checked.
		new FileOutputStream(new File(dir, "Letter.pdf")).close();
		new FileOutputStream(new File(dir, "Scan two.pdf")).close();

		host.tap("imagebar6");
		ListView list = (ListView) host.find("imagelistview");
		assertEquals(3, list.getCount());
		// Each row shows the size text after "] ", formatted by getStringSizeLengthFile from the
		// file's length.
		assertTrue(host.describe().contains("] " + CSSavedDocuments.getStringSizeLengthFile(jpg.length())));
		// "two" matches only "Scan two.pdf", so the count goes from 3 to 1, and an empty search
		// restores all 3.
		host.type("inputSearch", "two");
		assertEquals(1, list.getCount());
		host.type("inputSearch", "");
		assertEquals(3, list.getCount());

		delete(host, "Letter.pdf");
		assertFalse(new File(dir, "Letter.pdf").exists());
		assertEquals(2, list.getCount());

		// Opening the JPEG leads to CSQuickPrint with its path first in the shared page vector.
		host.tap("Scan one.jpg");
		assertEquals(CSQuickPrint.class, host.top().getClass());
		assertEquals(jpg.getPath(), CSProcessInputAndProgressScreen._downloadImagesPathVector.get(0));
	}

	@Test
	public void deletingTheLastFileLeavesTheNoFilesText() throws Exception {
		dir.mkdirs();
		new FileOutputStream(new File(dir, "Only.pdf")).close();
		AppHost host = new AppHost();
		// Opens the saved-documents screen directly, so no preferences are preset here.
		host.launch(new Intent(RuntimeEnvironment.getApplication(), CSSavedDocuments.class));
		delete(host, "Only.pdf");
		// With no files left, TextView1 shows and the search field hides.
		assertTrue(host.find("TextView1").isShown());
		assertFalse(host.top().findViewById(R.id.inputSearch).isShown());
	}
}
