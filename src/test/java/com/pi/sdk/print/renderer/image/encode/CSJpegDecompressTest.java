/*
 * Exercises CSJpegDecompress on generated files. A solid-colour 8x8 JPEG must count 3 components
 * and convert to a one-component grey copy. It must decode to the right pixel bytes, and a missing
 * file must fail with -1. A two-page PWG raster built by hand must convert to two JPEG files.
 * Their paths go into the static download vector, and their pixels must match what the raster
 * encoded.
 */
package com.pi.sdk.print.renderer.image.encode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.pi.app.print.CSProcessInputAndProgressScreen;
import com.pi.sdk.cloud.CSJobStatus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class CSJpegDecompressTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void countsComponentsAndDecodes() throws Exception {
		File jpg = dir.newFile("c.jpg");
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// Quality 100 keeps the decoded colour within the tolerance of 8 per channel that
		// assertPixel allows.
		bitmap.eraseColor(0xffc81e3c);
		try (FileOutputStream out = new FileOutputStream(jpg)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		String grey = new File(dir.getRoot(), "g.jpg").getPath();
		CSJpegDecompress jd = new CSJpegDecompress(jpg.getPath());
		assertEquals(3, jd.getjpegNumComponents(jpg.getPath()));
		jd.convertRGBtoGrayscaleJpeg(grey);
		assertEquals(1, jd.getjpegNumComponents(grey));

		assertEquals(0, jd.DecodeJpeg());
		// Byte offset 27 is pixel 9, the second pixel of the second row of an 8-pixel-wide image.
		assertPixel(0xc81e3c, jd.getRawImageData(3 * 9, 3));
		// Asking for all 192 bytes from offset 6 returns only the 186 that remain.
		assertEquals(8 * 8 * 3 - 6, jd.getRawImageData(6, 8 * 8 * 3).length);
		jd.releaseData();
		// A path with no file behind it makes DecodeJpeg return -1.
		assertEquals(-1, new CSJpegDecompress(grey + "x").DecodeJpeg());
	}

	@Test
	public void pwgRasterPagesBecomeJpegs() throws Exception {
		ByteArrayOutputStream ras = new ByteArrayOutputStream();
		ras.write("RaS2".getBytes());
		// page 1, sgray: one run line of 0x40 repeated to 4 lines
		ras.write(pageHeader(18, 1));
		// Worked out: line repeat 3 gives 4 lines, and run byte 7 gives 8 pixels of value 0x40,
		// the full width.
		ras.write(new byte[] { 3, 7, 0x40 });
		// page 2, srgb: two literal lines of red, then two run lines of blue
		ras.write(pageHeader(19, 3));
		// Repeat 1 gives 2 lines, and 249 read as a signed byte is -7, a literal of 8 pixels that
		// follow.
		ras.write(new byte[] { 1, (byte) 249 });
		for (int i = 0; i < 8; i++)
			ras.write(new byte[] { (byte) 0xff, 0, 0 });
		// Repeat 1 gives the last 2 lines, and run 7 gives 8 pixels of 0, 0, 255.
		ras.write(new byte[] { 1, 7, 0, 0, (byte) 0xff });
		File file = dir.newFile("job.ras");
		try (FileOutputStream out = new FileOutputStream(file)) {
			ras.writeTo(out);
		}
		CSProcessInputAndProgressScreen._csJobStatus = new CSJobStatus();
		// The conversion adds each page's path to this static vector, so it starts empty.
		CSProcessInputAndProgressScreen._downloadImagesPathVector = new Vector<String>();
		String prefix = new File(dir.getRoot(), "job").getPath();

		// The return value is the page count, and the files are named prefix_PageN.jpg.
		assertEquals(2, new CSJpegDecompress(file.getPath()).convertPWGRasterToJPEG(file.getPath(), prefix, null));
		assertArrayEquals(new String[] { prefix + "_Page1.jpg", prefix + "_Page2.jpg" },
				CSProcessInputAndProgressScreen._downloadImagesPathVector.toArray());
		CSJpegDecompress page1 = new CSJpegDecompress(prefix + "_Page1.jpg");
		assertEquals(0, page1.DecodeJpeg());
		// The 1000 bytes asked for are cut to the 8x4x3 = 96 the page holds.
		assertEquals(8 * 4 * 3, page1.getRawImageData(0, 1000).length);
		// Offset 84 is row 3, column 4, inside the repeated run line.
		assertPixel(0x404040, page1.getRawImageData((3 * 8 + 4) * 3, 3));
		CSJpegDecompress page2 = new CSJpegDecompress(prefix + "_Page2.jpg");
		assertEquals(0, page2.DecodeJpeg());
		// Offset 12 is row 0, column 4, in the literal red lines, and the next check reads row 3
		// in the blue lines.
		assertPixel(0xff0000, page2.getRawImageData(4 * 3, 3));
		assertPixel(0x0000ff, page2.getRawImageData((3 * 8 + 4) * 3, 3));
		page2.releaseData();
	}

	/** a PWG page header for an 8x4 page at 300 dpi in the given colour space */
	private static byte[] pageHeader(int colorSpace, int colors) {
		// Every field is a big-endian 4-byte integer at a fixed offset, for example 300 written as
		// 00 00 01 2C.
		byte[] h = new byte[1796];
		int[][] fields = { { 276, 300 }, { 280, 300 }, { 372, 8 }, { 376, 4 }, { 384, 8 }, { 388, 8 * colors },
				{ 392, 8 * colors }, { 400, colorSpace }, { 420, colors } };
		for (int[] f : fields)
			for (int i = 0; i < 4; i++)
				h[f[0] + i] = (byte) (f[1] >> (24 - 8 * i));
		return h;
	}

	private static void assertPixel(int rgb, byte[] pixel) {
		for (int c = 0; c < 3; c++) {
			int want = rgb >> (16 - 8 * c) & 0xff;
			// Each channel may be off by up to 8, for JPEG loss.
			assertTrue(Integer.toHexString(rgb) + " at " + c, Math.abs(want - (pixel[c] & 0xff)) <= 8);
		}
	}
}
