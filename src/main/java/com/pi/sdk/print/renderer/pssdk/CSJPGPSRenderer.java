/*
 * Builds a PostScript (EPSF) print job in an in-memory byte buffer and embeds JPEG files in it as
 * ASCII85 text that the printer decodes with DCTDecode. startJob resets the buffer and writes the
 * header and setup from the job details. startPage and endPage bracket each page,
 * drawImageFromFile embeds one image, and endJob writes the trailer. startJob must run first
 * because every later step reads the job details it stores. endPage and endJob raise a cache level
 * that getData compares with the threshold set by cacheTill, so callers can collect the buffer per
 * page or only at job end.
 */
package com.pi.sdk.print.renderer.pssdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pi.sdk.print.common.CSJobDetails;
import com.pi.sdk.print.common.constants.CSPageSizes;
import com.pi.sdk.print.common.exception.CSRendererException;
import com.pi.sdk.print.renderer.CSRenderer;
import com.pi.sdk.print.renderer.image.encode.CSASCII85Encode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CSJPGPSRenderer implements CSRenderer {
	/**
	 * Threshold set by cacheTill; getData returns null while _currentCache is below it.
	 */
	private byte _myCache;
	/**
	 * Progress level: endPage sets 1, endJob sets 2, and getData resets it to 0 when it hands out
	 * data.
	 */
	private byte _currentCache;
	/**
	 * Stored by startJob and read by every page and image method, so those calls need startJob to
	 * have run first.
	 */
	private CSJobDetails _csJobDetails;
	private ByteArrayOutputStream _byteArrayOutputStream;
	/**
	 * Path saved by drawImageFromFile; drawImage reads the image bytes from here.
	 */
	private String _filePath;
	private final byte[] LINEBYTES = "\n".getBytes();
	/**
	 * Counts startPage calls since startJob; used for %%Page labels and the trailer page count.
	 */
	private int _currentPageNumber;

	public CSJPGPSRenderer() {
		_byteArrayOutputStream = new ByteArrayOutputStream();
	}

	private float convertToPSPoints(float pixel) {
		// PostScript uses 72 points per inch, e.g. 600 pixels at 300 dpi gives 72 * 600 / 300 =
		// 144 points.
		float ret = (72f * pixel / _csJobDetails.getDotsPerInch());
		return ret;
	}

	/**
	 * the size of the page in pixels, For a given dpi we use this method to get
	 * the no of pixels.
	 */

	private float getWidth(int pageSize, int dpi) {
		// Callers pass the result to convertToPSPoints, which cancels the dpi, e.g. an 8.5 inch
		// width gives 2550 pixels at 300 dpi and then 612 points.
		float pageSizeInInches = CSPageSizes.getWidthForPageSize(pageSize);
		return dpi * pageSizeInInches;
	}

	/**
	 * the size of the page in pixels, For a given dpi we use this method to get
	 * the no of pixels.
	 */

	private float getHeight(int pageSize, int dpi) {
		float pageSizeInInches = CSPageSizes.getHeightForPageSize(pageSize);
		return dpi * pageSizeInInches;
	}

	/**
	 * inchToPixels() gives the number of pixels that a particular page part can
	 * accommodate.
	 * 
	 * 
	 * @param value -
	 *            shows number of inches
	 * @return - returns the numbers of pixels that can be accommodated
	 */
	public int inchToPixels(float value, int dotsPerInch) {
		// The cast truncates toward zero, e.g. 2.5 inches at 150 dpi is 375, and 1.999 inches at
		// 100 dpi is 199.
		int pixels = (int) (dotsPerInch * value);
		return pixels;
	}

	public void cacheTill(byte cacheTill) {
		_myCache = 0;

		// Zero or a negative value leaves the threshold at 0, so getData returns data on every
		// call; 1 waits for endPage and 2 waits for endJob.
		if (cacheTill > _myCache) {
			_myCache = cacheTill;
		}
		_currentCache = 0;
	}

	public void freeData() throws CSRendererException {
		try {
			// Empties the job buffer; getData does not, so bytes pile up until this call or the
			// next startJob.
			_byteArrayOutputStream.flush();
			_byteArrayOutputStream.reset();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw new CSRendererException("Method: CSPSRenderer#freeData" + ioe.getMessage());
		}
	}

	public byte[] getData() {
		byte[] ret = null;
		// Example: after cacheTill(2), a call after endPage sees 1 < 2 and gets null; after endJob
		// it sees 2 and gets a copy of the whole buffer.
		if (_currentCache < _myCache) {
			ret = null;

		} else
		{
			_currentCache = 0;
			ret = _byteArrayOutputStream.toByteArray();
		}
		return ret;
	}

	public String startJob(CSJobDetails rendererOptions) {
		// Every job gets this same fixed identifier.
		String ret = "Prn1_123"; // jobID;

		try {
			_currentPageNumber = 0;
			String tempString;

			_csJobDetails = rendererOptions;
			int dotsPerInch = _csJobDetails.getDotsPerInch();

			// Discards anything left from an earlier job so the output begins with the EPSF header
			// line.
			_byteArrayOutputStream.reset();
			_byteArrayOutputStream.write(("%!PS-Adobe-3.0 EPSF-3.0" + "\n").getBytes());

			int psWidth = (int) convertToPSPoints(this.getWidth(_csJobDetails.getMediaType(), dotsPerInch));
			int psHeight = (int) convertToPSPoints(this.getHeight(_csJobDetails.getMediaType(), dotsPerInch));

			tempString = "%%BoundingBox: 0 0 " + psWidth + " " + psHeight;
			_byteArrayOutputStream.write(tempString.getBytes());
			_byteArrayOutputStream.write(LINEBYTES);

			// A known page count goes in the header; otherwise the header defers it and endJob
			// writes the counted pages in the trailer.
			if (_csJobDetails.getTotalNoPages() > 0) {
				_byteArrayOutputStream.write(("%%Pages: ").getBytes());
				_byteArrayOutputStream.write(("" + _csJobDetails.getTotalNoPages()).getBytes());
				_byteArrayOutputStream.write(LINEBYTES);
			} else {
				_byteArrayOutputStream.write(("%%Pages: (atend)" + "\n").getBytes());
			}

			// A copy count of 0 is written as one copy.
			if (_csJobDetails.getCopies() == 0) {
				tempString = "%%Requirements: " + "numcopies(1) " + "collate" + "\n";
			} else {
				tempString = "%%Requirements: " + "numcopies(" + _csJobDetails.getCopies() + ") "
						+ "collate" + "\n";
			}
			_byteArrayOutputStream.write(tempString.getBytes());

			_byteArrayOutputStream.write(("%%Copyright: Sample Print Works 2009" + "\n").getBytes());

			_byteArrayOutputStream.write(("%%Creator: BlackBerrySDK" + "\n").getBytes());

			// Orientation 0 is portrait; any other value is treated as landscape, with the rotated
			// viewing matrix chosen below.
			if (_csJobDetails.getPageOrientation() == 0) {
				_byteArrayOutputStream.write(("%%Orientation: Portrait" + "\n").getBytes());
			} else {
				_byteArrayOutputStream.write(("%%Orientation: Landscape" + "\n").getBytes());
			}

			_byteArrayOutputStream.write(("%%DocumentData: Clean7Bit" + "\n").getBytes());

			_byteArrayOutputStream.write(("%%LanguageLevel: 2" + "\n").getBytes());

			_byteArrayOutputStream.write(("%%EndComments" + "\n").getBytes());

			_byteArrayOutputStream.write(("%%BeginDefaults" + "\n").getBytes());

			if (_csJobDetails.getPageOrientation() == 0) {
				_byteArrayOutputStream.write(("%%ViewingOrientation: 1 0 0 1" + "\n").getBytes());
			} else {
				_byteArrayOutputStream.write(("%%ViewingOrientation: 0 1 -1 0" + "\n").getBytes());
			}

			_byteArrayOutputStream.write(("%%EndDefaults" + "\n").getBytes());

			_byteArrayOutputStream.write(("%%BeginProlog" + "\n").getBytes());

			_byteArrayOutputStream.write(("%%EndProlog" + "\n").getBytes());

			// Only a duplex value of exactly 1 requests two-sided printing.
			if (_csJobDetails.getDuplex() == 1) {
				tempString = "%%BeginPageSetup" + "\n" + "<< /Duplex true >> setpagedevice"
						+ "\n" + "%%EndPageSetup" + "\n";
				_byteArrayOutputStream.write(tempString.getBytes());
			}

			// Sets the device page size to the same point box as the %%BoundingBox, plus the copy
			// count with collation.
			if (_csJobDetails.getCopies() == 0) {
				tempString = "%%BeginSetup" + "\n" + "<< /PageSize [ " + psWidth + " "
						+ psHeight + " ]" + "/NumCopies 1 " + "/Collate true >> setpagedevice" + "\n"
						+ "%%EndSetup" + "\n";

			} else {
				tempString = "%%BeginSetup" + "\n" + "<< /PageSize [ " + psWidth + " "
						+ psHeight + " ]" + "/NumCopies " + _csJobDetails.getCopies() + " "
						+ "/Collate true  >> setpagedevice" + "\n" + "%%EndSetup"
						+ "\n";
			}
			_byteArrayOutputStream.write(tempString.getBytes());

		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return ret;
	}

	public void endJob() {
		try {
			// Level 2 lets getData release the buffer for any threshold cacheTill accepts.
			_currentCache = 2;

			_byteArrayOutputStream.write("%%Trailer\n".getBytes());
			// The trailer count is written when the total is zero or below, and it uses the
			// number of startPage calls.
			if (_csJobDetails.getTotalNoPages() <= 0) {
				String tempString = "%%Pages" + ": " + _currentPageNumber;
				_byteArrayOutputStream.write(tempString.getBytes());
				_byteArrayOutputStream.write(LINEBYTES);
			}
			_byteArrayOutputStream.write("%%EOF\n".getBytes());

		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	public void startPage() {
		try {
			// Each page repeats the job's page box, since every page uses the same media type and
			// dpi.
			_byteArrayOutputStream.write("%%BeginPageSetup\n".getBytes());
			int dotsPerInch = _csJobDetails.getDotsPerInch();
			int psPageWidth = (int) convertToPSPoints(this.getWidth(_csJobDetails.getMediaType(), dotsPerInch));
			int psPageHeight = (int) convertToPSPoints(this.getHeight(_csJobDetails.getMediaType(), dotsPerInch));
			String tempString = "%%PageBoundingBox" + ": 0 0 " + psPageWidth + " " + psPageHeight;
			_byteArrayOutputStream.write(tempString.getBytes());
			_byteArrayOutputStream.write(LINEBYTES);
			_byteArrayOutputStream.write("%%EndPageSetup\n".getBytes());

			_currentPageNumber++;
			// Label and ordinal are the same, so the first page after startJob is "%%Page: 1 1".
			tempString = "%%Page" + ": " + _currentPageNumber + " " + _currentPageNumber;
			_byteArrayOutputStream.write(tempString.getBytes());
			_byteArrayOutputStream.write(LINEBYTES);

		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

	}

	public void endPage() {
		// Set before writing, so a cacheTill(1) caller can take the buffer as soon as this
		// returns.
		_currentCache = 1;
		try {
			_byteArrayOutputStream.write("%%PageTrailer\n".getBytes());
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	public String getPDL() {
		// MIME type of the PostScript this renderer produces.
		return ("application/postscript");
	}

	public void drawImageFromFile(String filePath) throws CSRendererException {
		try {
			/** Creating a file instance from the given file name. */
			File file = new File(filePath);
			// This exception is raised inside the try, so the catch below wraps it again and its
			// message gains the outer prefix.
			if (!file.exists()) {
				throw new CSRendererException("Method: CSPSRenderer#drawImageFromFile : " + filePath + " not found");
			}
			/** Get image dimensions. */
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Only the bounds are decoded, so outWidth and outHeight are filled without loading
			// the pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);

			// Must be set before drawImage, which opens the file by this field.
			_filePath = filePath;
			int outWidth = options.outWidth;
			int outHeight = options.outHeight;
			drawImage(outWidth, outHeight, filePath);
		} catch (Exception e) {
			e.printStackTrace();
			throw new CSRendererException("Method: CSPSRenderer#drawImageFromFile" + e.getMessage());
		}
	}

	/** Writes the JPEG file as an inline ASCII85-encoded DCT image. */
	private void drawImage(int cWidth, int cHeight, String fileName) throws CSRendererException {
		// pxPageHeight is the page height in points: inches times dpi, then back to points.
		try {
			/** to get page / paper height in points */
			float pxPageHeight = convertToPSPoints((CSPageSizes.getHeightForPageSize(_csJobDetails.getMediaType()) * _csJobDetails
					.getDotsPerInch()));

			/** inline image */
			_byteArrayOutputStream.write(("%%DocumentData: Clean7Bit" + "\n").getBytes());

			// Write the code to ensure Level 2 PostScript.
			_byteArrayOutputStream.write("/languagelevel where {pop languagelevel 2 lt}".getBytes());
			// Together with the previous line this pushes true when languagelevel is undefined or
			// below 2, so the block prints a message, shows it on a page and stops.
			_byteArrayOutputStream.write(("{true} ifelse {" + "\n").getBytes());
			_byteArrayOutputStream.write("  (DCTDecode file needs PostScript Level 2!".getBytes());
			_byteArrayOutputStream.write(("\\n) dup print flush" + "\n").getBytes());
			_byteArrayOutputStream.write("  /Helvetica findfont 20 scalefont setfont ".getBytes());
			_byteArrayOutputStream.write(("100 100 moveto show showpage stop" + "\n").getBytes());
			_byteArrayOutputStream.write(("} if" + "\n").getBytes());

			// Start the image rendering commands.
			_byteArrayOutputStream.write(("gsave" + "\n").getBytes());

			// RawData reads ASCII85 text straight from the job stream, and Data decodes that as
			// JPEG, so the encoded bytes must follow right after "} exec".
			_byteArrayOutputStream.write("/RawData currentfile ".getBytes());
			// Position and scale the image.
			String tempStr = null;
			// A 40 pixel margin, e.g. 9.6 points at 300 dpi.
			float psx = convertToPSPoints(40.0F);
			float psy = convertToPSPoints(40.0F);
			// Scaled image size in points, e.g. 600 pixels with scale 1 at 300 dpi is 144 points.
			float psw = convertToPSPoints(cWidth * _csJobDetails.getScaleX());
			float psh = convertToPSPoints(cHeight * _csJobDetails.getScaleY());
			// Create the binary filter.
			_byteArrayOutputStream.write("/ASCII85Decode filter ".getBytes());
			_byteArrayOutputStream.write(("def" + "\n").getBytes());
			_byteArrayOutputStream.write("/Data RawData << ".getBytes());
			// Write the definition of the binary filter.
			_byteArrayOutputStream.write((">> /DCTDecode filter def" + "\n").getBytes());
			// Landscape moves the origin right by margin plus height, then rotates 90 degrees so
			// the image runs up the page.
			if (_csJobDetails.getPageOrientation() == 1) {
				tempStr = (psy + psh) + " " + psx + " translate" + "\n";
				_byteArrayOutputStream.write(tempStr.getBytes());
				tempStr = "90 rotate" + "\n";
				_byteArrayOutputStream.write(tempStr.getBytes());
				tempStr = psw + " " + psh + " scale" + "\n";
				_byteArrayOutputStream.write(tempStr.getBytes());
			} else {
				// Portrait puts the image top one margin below the page top, e.g. 792 - (9.6 +
				// 200) = 582.4.
				float tempData = pxPageHeight - (psy + psh);
				tempStr = psx + " " + tempData + " translate" + "\n";
				_byteArrayOutputStream.write(tempStr.getBytes());
				tempStr = psw + " " + psh + " scale" + "\n";
				_byteArrayOutputStream.write(tempStr.getBytes());
			}
			// Set the color space and define level-2 bitmap operations.
			int numComponents = _csJobDetails.getJpegNumComponents(); // to know if jpeg is COLOR OR GRAY
			// One component or 0xFF selects gray; any other count is drawn as RGB, and the Decode
			// array below follows the same choice.
			if ((numComponents == 1) || (numComponents == 0xFF)) {
				tempStr = "/DeviceGray setcolorspace" + "\n";
			} else {
				tempStr = "/DeviceRGB setcolorspace" + "\n";
			}
			_byteArrayOutputStream.write(tempStr.getBytes());
			_byteArrayOutputStream.write(("{ << /ImageType 1" + "\n").getBytes());
			tempStr = "     /Width " + cWidth + "\n";
			_byteArrayOutputStream.write(tempStr.getBytes());
			tempStr = "     /Height " + cHeight + "\n";
			_byteArrayOutputStream.write(tempStr.getBytes());
			// Maps image rows top-down onto the unit square the scale above stretched, flipping y
			// so the first row lands at the top.
			tempStr = "     /ImageMatrix [ " + cWidth + " 0 0 " + (-cHeight) + " 0 " + cHeight + " ]"
					+ "\n";
			_byteArrayOutputStream.write(tempStr.getBytes());
			_byteArrayOutputStream.write(("     /DataSource Data" + "\n").getBytes());
			tempStr = "     /BitsPerComponent " + 8 + "\n";
			_byteArrayOutputStream.write(tempStr.getBytes());
			// Decode:
			// For grayscale and indexed, having 1 value per pixel, it is [0 1].
			// For RGB, having 3 values per pixel, it is [0 1 0 1 0 1].
			if ((numComponents == 1) || (numComponents == 0xFF)) {
				_byteArrayOutputStream.write(("     /Decode [0 1").getBytes());
			} else {
				_byteArrayOutputStream.write(("     /Decode [0 1").getBytes());
				_byteArrayOutputStream.write((" 0 1").getBytes());
				_byteArrayOutputStream.write((" 0 1").getBytes());
			}

			_byteArrayOutputStream.write("]".getBytes());
			_byteArrayOutputStream.write("\n".getBytes());
			_byteArrayOutputStream.write(("  >> image" + "\n").getBytes());
			// Close the binary and raw data streams.
			_byteArrayOutputStream.write(("  Data closefile" + "\n").getBytes());
			// Skips any encoded input the decoder left unread, so the interpreter resumes after
			// the image data.
			_byteArrayOutputStream.write(("  RawData flushfile" + "\n").getBytes());
			_byteArrayOutputStream.write(("  grestore" + "\n").getBytes());
			// Each image ends its page, so one image fills a page.
			_byteArrayOutputStream.write(("  showpage" + "\n").getBytes());
			_byteArrayOutputStream.write(("} exec" + "\n").getBytes());
			// Scratch buffer holding the encoder's output; it is copied into the job buffer and
			// emptied after each chunk.
			ByteArrayOutputStream ascii85Array = new ByteArrayOutputStream();
			ascii85Array.reset();
			CSASCII85Encode ascii85OStream = new CSASCII85Encode(ascii85Array);
			ascii85Array.reset();
			// Read the image data in chunks of 100k to reduce the number of
			// I/O operations.
			int size = 100 * 1024;
			int bytesRead;// to maintain bytes read to fill the buffer
			byte[] data = new byte[size];
			// Example: a 250 KiB file is read as 100, 100 and 50 KiB chunks, since the last read
			// shrinks to what remains.
			int numBytes = size;

			File file = new File(_filePath);
			if (!file.exists()) {
				throw new CSRendererException("Method: CSPSRenderer#drawImage#Bitmap");
			}

			InputStream is = new FileInputStream(file);
			try {
			bytesRead = (int) file.length();

			// Read in the image data.
			while (bytesRead > 0) {

				if (bytesRead < numBytes) {
					numBytes = bytesRead;
				}
				is.read(data, 0, numBytes);
				bytesRead -= numBytes;
				// Encode the bytes read
				ascii85OStream.write(data, 0, numBytes);
				ascii85OStream.flush();// to do the ascii encoding
				ascii85Array.flush();
				// Appends this chunk's encoded text to the job right after the image procedure
				// written above.
				_byteArrayOutputStream.write(ascii85Array.toByteArray());
				ascii85Array.reset();// making the stream empty to fill new data
				// read.

			} // while loop ends
			} finally {
				is.close();
			}
			// Emptied first so the next write appends only what close produces.
			ascii85Array.reset();
			ascii85OStream.close();
			// closing stream to end encoding
			_byteArrayOutputStream.write(ascii85Array.toByteArray());
			// writing encoded byte to job stream

		} catch (Exception e) {
			e.printStackTrace();
			throw new CSRendererException("Method: CSPSRenderer#drawImage#Bitmap" + e.getMessage());
		}
	}

	public void drawImage(Bitmap bitmap, float drawX, float drawY) throws CSRendererException {
	}

}
