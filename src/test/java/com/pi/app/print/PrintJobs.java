package com.pi.app.print;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.pi.app.common.CSUIUtils;
import com.pi.core.AppState;
import com.pi.core.CSAppStrings;
import com.pi.core.CSMediator;

import host.AppHost;
import host.printer.PrinterStandIn;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * What the print tests share, as a rule: printer stand-ins, the app past its first run, photos, and
 * sharing one as a gallery does. After the test the printers stop and the app's data is as at
 * install again for the tests that follow in this JVM (app singletons outlive a test and keep the
 * preferences they were made with).
 */
public class PrintJobs extends TemporaryFolder {
	final List<PrinterStandIn> printers = new ArrayList<PrinterStandIn>();

	@Override
	protected void after() {
		try {
			for (PrinterStandIn p : printers)
				p.stop();
			AppState.end();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		CSMediator.getSharedPreferences().edit().clear().commit();
		CSUIUtils.deletePrintJinniTempFiles(new File(CSAppStrings.CSPRINTIJINNI_APP_TEMP_FILE_PATH));
		super.after();
	}

	/** A printer stand-in of a type (2-6) on the address, its jobs in a folder of this rule. */
	public PrinterStandIn printer(String address, int type) throws Exception {
		return printer(address, PrinterStandIn.Description.ofType(type));
	}

	public PrinterStandIn printer(String address, PrinterStandIn.Description d) throws Exception {
		printers.add(PrinterStandIn.start(address, d, newFolder()));
		return printers.get(printers.size() - 1);
	}

	/**
	 * The device on a Wi-Fi network with that address and the app past onboarding and the EULA,
	 * its default printer at printerIp when type > 0, its job queue as in a new process.
	 */
	public AppHost app(String wifi, String printerIp, int type) throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		for (SharedPreferences p : new SharedPreferences[] { c.getSharedPreferences("0x2d84b47281c0ef9bL", 0), CSMediator.getSharedPreferences() }) {
			SharedPreferences.Editor e = p.edit().putBoolean("ON_BOARDING", false).putBoolean("EULA_ACCEPTED", true)
					.putString("APP_VERSION", "1.0").putString("Eula_version", "1.0.0").putBoolean("0xa3960f50f754f9f7L", true);
			if (type > 0)
				e.putString("PrinterName", "Office").putString("PrinterIP", printerIp).putInt("PrinterType", type);
			e.commit();
		}
		CSProcessRootActivity.isRunning = false;
		CSProcessInputAndProgressScreen.show_exit = false;
		new File(CSAppStrings.CSPRINTIJINNI_APP_TEMP_FILE_PATH).mkdirs(); // made at the app's first start on a device
		AppHost host = new AppHost();
		host.wifi(wifi);
		return host;
	}

	/** A colour JPEG photo of w x h pixels, grainy enough that it does not compress much. */
	public File photo(String name, int w, int h) throws Exception {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Random grain = new Random(w * 7919 + h);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				image.setRGB(x, y, new Color(x * 255 / w, y * 255 / h, grain.nextInt(256)).getRGB());
		File file = new File(getRoot(), name);
		ImageIO.write(image, "jpg", file);
		return file;
	}

	/** A SEND of the photo as a gallery makes it: a content Uri that its provider maps to the file (_data). */
	public static Intent share(File photo) {
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		return new Intent(Intent.ACTION_SEND).setType("image/jpeg").setClassName("com.pi.app.print", CSAppLauncher.class.getName())
				.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://gallery" + photo.getAbsolutePath()));
	}

	public static class Gallery extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_data" });
			cursor.addRow(new Object[] { uri.getPath() });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
