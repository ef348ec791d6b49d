package com.pi.sdk.print.documentprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pi.app.print.CSProcessInputAndProgressScreen;
import com.pi.app.print.PrintJobs;
import com.pi.core.CSAppStrings;
import com.pi.sdk.cloud.CSJobStatus;
import com.pi.sdk.print.common.CSJobDetails;
import com.pi.sdk.print.common.constants.CSPageSizes;

import host.printer.PrinterStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CSPrintFileTest {
	@Rule
	public PrintJobs jobs = new PrintJobs();
	PrinterStandIn printer;
	/**
	 * print() reads this copy count, so a test sets it before calling print().
	 */
	int copies = 1;

	@Before
	public void printer() throws Exception {
		printer = jobs.printer("127.0.0.81", 4);
		// The temporary-file directory is created before printing, and the job status is given a
		// fresh static object for each test.
		new File(CSAppStrings.CSPRINTIJINNI_APP_TEMP_FILE_PATH).mkdirs();
		CSPageSizes.getMediaNames(0);
		CSProcessInputAndProgressScreen._csJobStatus = new CSJobStatus();
	}

	PrinterStandIn.Job print(int type, File photo) throws Exception {
		CSJobDetails job = new CSJobDetails();
		job.setPrinterType(type);
		job.setIpAddress("127.0.0.81");
		job.setCopies(copies);
		job.setTotalNoPages(1);
		// print() must return 0, and nextJob waits up to 20 seconds for the printer to receive the
		// job.
		assertEquals(0, new CSPrintFile(job).print(photo.getPath()));
		return printer.nextJob(20000);
	}

	@Test
	public void eachPrinterTypeGetsAWholeJobInItsLanguage() throws Exception {
		File photo = jobs.photo("photo.jpg", 60, 40);
		// Rows are indexed by type minus 2: language name, expected beginning, expected end.
		String[][] expected = { { "PostScript", "%!PS-Adobe-3.0", "%%EOF\n" }, { "PCL5", "\u001b%-12345X@PJL JOB\n@PJL SET QTY=1\n\u001bE", "\f\u001bE\u001b%-12345X" },
				{ "PCL XL", "\u001b%-12345X@PJL JOB\n", "@PJL EOJ\n\u001b%-12345X" }, { "PCL3", "\u001b%-12345X@PJL ENTER LANGUAGE=PCL", "\f\u001bE\u001b%-12345X" },
				{ "Epson", "RAWJOB media=0 copies=1\nPAGE\nIMAGE ", "END PAGE\nEND JOB\n" } };
		for (int type = 2; type <= 6; type++) {
			PrinterStandIn.Job job = print(type, photo);
			String[] e = expected[type - 2];
			assertEquals(e[0], job.language);
			assertTrue(e[0], job.text().startsWith(e[1]) && job.text().endsWith(e[2]));
		}
		// The PCL XL job must also carry its stream header right after the language switch.
		assertTrue(print(4, photo).text().contains("ENTER LANGUAGE=PCLXL\n) HP-PCL XL;2;0"));
	}

	/** PCL5 copies are the PJL QTY alone: a PCL copy count of more than 1 would multiply them. */
	@Test
	public void pcl5CopiesAreCountedOnce() throws Exception {
		copies = 2;
		String text = print(3, jobs.photo("photo.jpg", 60, 40)).text();
		assertTrue(text.contains("@PJL SET QTY=2\n") && text.contains("\u001b&l1X") && !text.contains("\u001b&l2X"));
	}

	/** The PCL5 raster: each block's delta-row transfers decode to the rows it declares, and the rows to the photo. */
	@Test
	public void pcl5RasterRowsDecodeToThePhoto() throws Exception {
		File photo = jobs.photo("big.jpg", 2000, 1701); // over 10 MB of pixels: two chunks and one row
		byte[] job = print(3, photo).bytes;
		String text = new String(job, StandardCharsets.ISO_8859_1);
		BufferedImage image = ImageIO.read(photo);
		// width counts bytes, 3 per pixel, so a 2000-pixel row is 6000 bytes.
		int width = image.getWidth() * 3, y = 0, blocks = 0;
		long difference = 0;
		// The declared row counts are matched in order, one for each block found.
		Matcher declared = Pattern.compile("\u001b\\*r(\\d+)T").matcher(text);
		// Each raster block starts at ESC*r3A, and the search resumes from where the previous
		// block's parsing stopped.
		for (int at = text.indexOf("\u001b*r3A"); at >= 0; at = text.indexOf("\u001b*r3A", at)) {
			assertTrue(declared.find());
			// Delta rows replace bytes of the previous row, so the seed restarts at zeros in each
			// block.
			byte[] seed = new byte[width];
			int rows = 0;
			at += 5;
			while (text.startsWith("\u001b*b3m", at)) {
				// The transfer's byte count sits between the "b3m" and the "W".
				int length = Integer.parseInt(text.substring(at + 5, text.indexOf('W', at)));
				at = text.indexOf('W', at) + 1;
				for (int i = at, column = 0; i < at + length;) { // command: bytes to replace, offset
					// For example, 0x45 (binary 010 00101) replaces 3 bytes after skipping 5.
					int command = job[i++] & 0xff, count = (command >> 5) + 1, offset = command & 31;
					// An offset of 31 is extended by the following bytes, each added, for as long
					// as the byte just added is 255.
					if (offset == 31)
						do
							offset += job[i] & 0xff;
						while ((job[i++] & 0xff) == 255);
					// Offsets count from the column just after the previous replacement.
					column += offset;
					System.arraycopy(job, i, seed, column, count);
					column += count;
					i += count;
				}
				at += length;
				for (int x = 0; x < width; x++)
					difference += Math.abs((seed[x] & 0xff) - (image.getRGB(x / 3, y) >> (16 - 8 * (x % 3)) & 0xff));
				rows++;
				y++;
			}
			// Each block must end with ESC*rC right after its last transfer.
			assertTrue(text.startsWith("\u001b*rC", at));
			assertEquals(Integer.parseInt(declared.group(1)), rows);
			blocks++;
		}
		assertEquals(3, blocks);
		assertEquals(image.getHeight(), y);
		assertTrue(difference < (long) width * y); // under 1 a colour byte on average
	}
}
