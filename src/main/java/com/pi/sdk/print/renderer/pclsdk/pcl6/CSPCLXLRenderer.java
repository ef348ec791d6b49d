/*
 * Builds a PCL XL print job as bytes in one in-memory buffer. startJob writes a PJL header and
 * opens the session and data source, startPage and endPage bracket each page, drawImage and
 * drawImageFromFile embed JPEG data as an image, and endJob closes the session and the PJL job.
 * Each append helper writes a data-type byte, the value in little-endian bytes, the attribute tag
 * and an attribute id, so the attributes come before the operator byte that uses them. Callers
 * read output through getData, which withholds it until the level set by cacheTill is reached, and
 * freeData empties the buffer. startJob must run before startPage or drawImage, because both read
 * the saved job details.
 */
package com.pi.sdk.print.renderer.pclsdk.pcl6;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pi.sdk.print.common.CSJobDetails;
import com.pi.sdk.print.common.exception.CSRendererException;
import com.pi.sdk.print.common.utils.CSPrintSDKUtils;
import com.pi.sdk.print.renderer.CSRenderer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CSPCLXLRenderer implements CSRenderer {
	/**
	 * Job settings saved by startJob; startPage and drawImage dereference it, so calling them
	 * before startJob fails.
	 */
	private CSJobDetails _csJobDetails;
	public static String CSPDLPCLXL = "application/vnd.hp-PCLXL";
	/**
	 * Holds the whole output of the job; it keeps growing across pages until freeData resets it.
	 */
	private ByteArrayOutputStream _byteArrayOutputStream = new ByteArrayOutputStream();
	/**
	 * Level requested through cacheTill; getData returns null while _currentCSCacheControl is
	 * below it.
	 */
	private int _csCacheControl;
	/**
	 * Level reached so far: endPage sets 1 and endJob sets 2, while cacheTill and a returning
	 * getData reset it to 0.
	 */
	private int _currentCSCacheControl;
	// _attribute & DataByte types
	public static final byte uint16 = (byte) 193;
	public static final byte uint16_xy = (byte) 209;
	public static final byte sint16xy = (byte) 211;
	public static final byte ubytearray = (byte) 200;
	public static final byte ubytexy = (byte) 208;
	public static final byte ubyte16array = (byte) 201;
	public static final byte real32 = (byte) 197;
	public static final byte real32_xy = (byte) 213;
	public static final byte ubyte = (byte) 192;
	/**
	 * Written after ReadImage and followed by a 4-byte little-endian byte count.
	 */
	public static final byte dataLength = (byte) 250;
	/**
	 * Written after every attribute value, followed by the attribute id byte.
	 */
	public static final byte attribute_tag = (byte) 248;
	// Operator tags.
	public static final byte BeginSession = 65;
	public static final byte BeginPage = 67;
	public static final byte ReadImage = (byte) 177;
	public static final byte EndPage = 68;
	public static final byte EndSession = 66;
	public static final byte BeginImage = (byte) 176;
	public static final byte EndImage = (byte) 178;
	// Attribute tags.
	public static final byte ColorSpace = 3;
	public static final byte GrayLevel = 9;
	public static final byte SourceWidth = 108;
	public static final byte SourceHeight = 107;
	public static final byte ColorDepth = 98;
	public static final byte MediaSource = 38;
	public static final byte MediaSize = 37;
	public static final byte Orientation = 40;
	public static final byte StartLine = 109;
	public static final byte BlockHeight = 99;
	public static final byte CompressMode = 101;
	public static final byte PageCopies = 49;
	public static final byte UnitsPerMeasure = (byte) 137;
	public static final byte Measure = (byte) 134;
	public static final byte SourceType = (byte) 136;
	public static final byte FontName = (byte) 168;
	public static final byte SymbolSet = (byte) 170;
	public static final byte TxMode = 45;
	public static final byte PageOrigin = 42;
	public static final byte ROP3 = 44;
	public static final byte TextData = (byte) 171;
	public static final byte XSpacingData = (byte) 175;
	public static final byte CharSize = (byte) 166;
	public static final byte DuplexPageMode = 53;
	public static final byte DestinationSize = 103;
	public static final byte DataOrg = (byte) 130;
	public static final byte ColorMapping = 100;
	public static final byte ErrorReport = (byte) 143;
	// PCL XL Operators
	public static final byte OpenDataSource = 72;
	public static final byte CloseDataSource = 73;
	public static final byte SetColorSpace = 106;
	public static final byte SetBrushSource = 99;
	public static final byte SetPageOrigin = 117;
	public static final byte SetCharScale = 101;
	public static final byte SetFont = 111;
	public static final byte TextShow = (byte) 133;
	public static final byte SetTxtMode = 120;
	public static final byte setCursorPosition = 107;
	public static final byte SetSourceTxtMode = 124;
	public static final byte SetNewPath = (byte) 133;
	public static final byte PointCmd = 76;
	public static final byte SetROP = 123;
	public static final byte CharScale = (byte) 164;

	@Override
	public void cacheTill(byte cache) {
		// Zeroing first means the test compares against 0, so a negative request leaves the level
		// at 0 and a positive one is stored; cacheTill(2), for example, makes getData wait for
		// endJob.
		_csCacheControl=0;
		if(cache > this._csCacheControl) {
			_csCacheControl = cache;
		}
		_currentCSCacheControl = 0;
	}

	/*
	 * Returns the buffered data once the requested cache level is reached, otherwise null.
	 */
	@Override
	public byte[] getData() {
		byte[] data;
		// With cacheTill(2), a call after endPage sees level 1 and gets null, while a call after
		// endJob sees level 2 and gets the bytes.
		if (_currentCSCacheControl < _csCacheControl) {
			data = null;
		} else {
			// Only the level is reset here; the buffer keeps its bytes until freeData, so a later
			// successful call returns them again along with newer output.
			_currentCSCacheControl = 0;
			data = _byteArrayOutputStream.toByteArray();
		}
		return data;
	}

	/*
	 * Used to free all the data in the RENDERER stream
	 */
	@Override
	public void freeData() {
		try {
			// reset discards the contents so the next job starts from zero bytes; any exception is
			// only printed.
			_byteArrayOutputStream.flush();
			_byteArrayOutputStream.reset();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For ubyte type values append values alongwith its data type and attribute tag
	 */
	public void appenduint8Data(byte type, byte data, byte cmd) {
		// Four bytes in total; for example, appenduint8Data(ubyte, 3, ErrorReport) writes C0 03 F8
		// 8F.
		_byteArrayOutputStream.write(type);
		_byteArrayOutputStream.write(data);
		_byteArrayOutputStream.write(attribute_tag);
		_byteArrayOutputStream.write(cmd);
	}

	/**
	 * For uint16 type values append values alongwith its data type and attribute tag
	 */
	public void appenduint16Data(byte type, short data, byte cmd) {
		_byteArrayOutputStream.write(type);
		short curData = data;
		// Low byte first: 600 (0x0258) is written as 58 02, and masking after the signed shift
		// still gives the right high byte for values cast above 32767.
		_byteArrayOutputStream.write((byte) (curData & 0X00FF));
		curData = (short) (curData >> 8);
		_byteArrayOutputStream.write((byte) (curData & 0x00FF));
		_byteArrayOutputStream.write(attribute_tag);
		_byteArrayOutputStream.write(cmd);
	}

	/**
	 * For uint16_xy type values append values alongwith its data type and attribute tag
	 */
	public void appenduint16xyData(byte type, short data1, short data2, byte cmd) {
		// Seven bytes in total: the type, x as two little-endian bytes, y as two little-endian
		// bytes, then the tag and the id.
		_byteArrayOutputStream.write(type);
		short curData = data1;
		_byteArrayOutputStream.write((byte) (curData & 0X00FF));
		curData = (short) (curData >> 8);
		_byteArrayOutputStream.write((byte) (curData & 0x00FF));
		curData = (short) data2;
		_byteArrayOutputStream.write((byte) (curData & 0X00FF));
		curData = (short) (curData >> 8);
		_byteArrayOutputStream.write((byte) (curData & 0x00FF));
		_byteArrayOutputStream.write(attribute_tag);
		_byteArrayOutputStream.write(cmd);
	}

	/**
	 * For ubyteXY type values append values alongwith its data type and attribute tag
	 */
	public void appenduint8xyData(byte type, byte data1, byte data2, byte cmd) {
		// Each coordinate takes a single byte.
		_byteArrayOutputStream.write(type);
		_byteArrayOutputStream.write(data1);
		_byteArrayOutputStream.write(data2);
		_byteArrayOutputStream.write(attribute_tag);
		_byteArrayOutputStream.write(cmd);
	}

	/**
	 * For sint16xy type values append values alongwith its data type and attribute tag
	 */
	public void appendsint16xyData(byte type, short data1, short data2, byte cmd) {
		// Negative values come out in two's complement, for example -40 as D8 FF.
		_byteArrayOutputStream.write(type);
		short curData = data1;
		_byteArrayOutputStream.write((byte) (curData & 0X00FF));
		curData = (short) (curData >> 8);
		_byteArrayOutputStream.write((byte) (curData & 0x00FF));
		curData = (short) data2;
		_byteArrayOutputStream.write((byte) (curData & 0X00FF));
		curData = (short) (curData >> 8);
		_byteArrayOutputStream.write((byte) (curData & 0x00FF));
		_byteArrayOutputStream.write(attribute_tag);
		_byteArrayOutputStream.write(cmd);
	}

	public void appendRealxyData(byte type, float data1, float data2, byte cmd) {
		_byteArrayOutputStream.write(type);
		// Sends IEEE 754 single-precision bits low byte first; for example, 1.0f (0x3F800000) is
		// written as 00 00 80 3F.
		int curData = Float.floatToIntBits(data1);
		writeInt32LE(curData);
		curData = Float.floatToIntBits(data2);
		writeInt32LE(curData);
		_byteArrayOutputStream.write(attribute_tag);
		_byteArrayOutputStream.write(cmd);
	}

	/**
	 * Same layout as appendRealxyData, but with a single float.
	 */
	public void appendRealData(byte type, float data, byte cmd) {
		_byteArrayOutputStream.write(type);
		int curData = Float.floatToIntBits(data);
		writeInt32LE(curData);
		_byteArrayOutputStream.write(attribute_tag);
		_byteArrayOutputStream.write(cmd);
	}

	private void writeInt32LE(int value) {
		// write(int) keeps only the low 8 bits, and the masks do the same for the sign-extended
		// shifts of negative values.
		_byteArrayOutputStream.write(value & 0xFF);
		_byteArrayOutputStream.write((value >> 8) & 0xFF);
		_byteArrayOutputStream.write((value >> 16) & 0xFF);
		_byteArrayOutputStream.write((value >> 24) & 0xFF);
	}

	@Override
	public String startJob(CSJobDetails csJobDetails) {
		_csJobDetails = csJobDetails;
		String header = "";
		// One JPEG component, or 255, selects a header with 8 bits per pixel; anything else gets
		// 24. drawImage makes the same check to choose gray or RGB.
		if (_csJobDetails.getJpegNumComponents() == 1 || _csJobDetails.getJpegNumComponents() == 255) {
			header = "%-12345X@PJL JOB\n@PJL SET QTY=" + _csJobDetails.getCopies()
					+ "\n@PJL COMMENT MS PCLXL NT Driver\n@PJL SET PAGEPROTECT=ON"
					+ "\n@PJL SET TIMEOUT=90\n@PJL SET RESOLUTION=" + _csJobDetails.getDotsPerInch()
					+ "\n@PJL SET BITSPERPIXEL=8\n@PJL ENTER LANGUAGE=PCLXL\n) HP-PCL XL;2;0;Comment Copyright(c) 1999 Microsoft Corporation\n";

		} else {
			header = "%-12345X@PJL JOB\n@PJL SET QTY=" + _csJobDetails.getCopies()
					+ "\n@PJL COMMENT MS PCLXL NT Driver\n@PJL SET PAGEPROTECT=ON"
					+ "\n@PJL SET TIMEOUT=90\n@PJL SET RESOLUTION=" + _csJobDetails.getDotsPerInch()
					+ "\n@PJL SET BITSPERPIXEL=24\n@PJL ENTER LANGUAGE=PCLXL"
					+ "\n) HP-PCL XL;2;0;Comment Copyright(c) 1999 Microsoft Corporation\n";
		}
		try {
			// The ESC byte must come right before "%-12345X" so that the header starts with the
			// escape sequence.
			_byteArrayOutputStream.write(27);
			_byteArrayOutputStream.write(header.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The job resolution serves as both the x and y units per inch; it is cast to short.
		appenduint16xyData(uint16_xy, (short) _csJobDetails.getDotsPerInch(), (short) _csJobDetails.getDotsPerInch(),
				UnitsPerMeasure);
		byte t_Measure = CSMeasure.eInch;
		appenduint8Data(ubyte, (byte) t_Measure, Measure);
		appenduint8Data(ubyte, (byte) 3, ErrorReport);
		// BeginSession takes the three attributes written just before it: units per measure,
		// measure and error report.
		_byteArrayOutputStream.write(BeginSession);
		// SourceType and DataOrg are the attributes that OpenDataSource uses.
		appenduint8Data(ubyte, (byte) 0, SourceType);
		appenduint8Data(ubyte, (byte) 1, DataOrg);
		_byteArrayOutputStream.write(OpenDataSource);
		// Returns an empty string every time; the output goes only to the buffer.
		return "";
	}

	@Override
	public void endJob() {
		try {
			// Raising the level to 2 lets getData release the buffer for any cacheTill request up
			// to 2.
			_currentCSCacheControl = 2;
			// Closes the data source and then the session, the reverse of the order in which
			// startJob opened them.
			_byteArrayOutputStream.write(CloseDataSource);
			_byteArrayOutputStream.write(EndSession);
			String text = "%-12345X";
			// An escape sequence, then @PJL EOJ, then another escape sequence end the PJL job.
			_byteArrayOutputStream.write(27);
			_byteArrayOutputStream.write(text.getBytes());
			text = "@PJL EOJ\n";
			_byteArrayOutputStream.write(text.getBytes());
			text = "%-12345X";
			_byteArrayOutputStream.write(27);
			_byteArrayOutputStream.write(text.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void startPage() {
		// The duplex attribute is added only when duplex equals 1.
		if (_csJobDetails.getDuplex() == 1) {
			appenduint8Data(ubyte, (byte) 1, DuplexPageMode);
		}
		appenduint8Data(ubyte, (byte) 1, MediaSource);
		appenduint8Data(ubyte, (byte) _csJobDetails.getPageOrientation(), Orientation);
		// The media size is sent as a ubyte array: the array type, the ubyte length type, the
		// length, then the name's characters. t_MediaType below is that length and always matches
		// the chosen name.
		_byteArrayOutputStream.write(ubytearray);
		_byteArrayOutputStream.write(ubyte);
		int t_MediaType = 0;
		String pageType = null;
		// Media type 1 = A4, 0 = Letter, 4 = Legal; anything else falls back to Letter
		if (_csJobDetails.getMediaType() == 1) {
			t_MediaType = 2;
			pageType = "A4";
		} else if (_csJobDetails.getMediaType() == 0) {
			t_MediaType = 6;
			pageType = "LETTER";
		} else if (_csJobDetails.getMediaType() == 4) {
			t_MediaType = 5;
			pageType = "LEGAL";
		} else {
			t_MediaType = 6;
			pageType = "LETTER";
		}

		try {
			// For A4 the bytes are C8 C0 02 'A' '4' F8 25.
			_byteArrayOutputStream.write(t_MediaType);
			_byteArrayOutputStream.write(pageType.getBytes());
			_byteArrayOutputStream.write(attribute_tag);
			_byteArrayOutputStream.write(MediaSize);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// BeginPage takes the duplex, media source, orientation and media size attributes written
		// above.
		_byteArrayOutputStream.write(BeginPage);
	}

	@Override
	public void endPage() {
		// Setting level 1 lets a caller who used cacheTill(1) get data after each page.
		_currentCSCacheControl = 1;
		_byteArrayOutputStream.write(EndPage);
	}

	@Override
	public void drawImageFromFile(String filePath) throws CSRendererException {
		try {
			byte[] imageData = CSPrintSDKUtils.getBytesFromFilePath(filePath);
			// This exception is caught by the catch below and rethrown wrapped in a new message.
			if (imageData == null)
				throw new CSRendererException("Method: CSPSRenderer#drawImageFromFile : " + filePath + " not found");
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Only the bounds are decoded to get the width and height; the raw file bytes are
			// embedded unchanged, and drawImage labels them as JPEG.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(imageData, 0, imageData.length,options);
			drawImage(options.outWidth, options.outHeight, imageData);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("IOException when reading/writing the image data into the stream:" + e.getMessage());
			throw new CSRendererException("Method: CSPSRenderer#drawImageFromFile" + e.getMessage());
		}

	}
	@Override
	public void drawImage(Bitmap image, float xPosition, float yPosition) throws CSRendererException{
	}

	public void drawImage(float ImageWidth, float ImageHeight, byte[] image) {
		// Places the image at (40, 40) in the units per inch set in startJob.
		short a_rightOffset = (short) 40;
		short a_topOffSet = (short) 40;
		appendsint16xyData(sint16xy, a_rightOffset, a_topOffSet, PointCmd);
		_byteArrayOutputStream.write(setCursorPosition);
		appenduint8Data(ubyte, (byte) 204, ROP3);
		_byteArrayOutputStream.write(SetROP);
		// The same component check as in startJob; 1 is gray and 2 is RGB, the values in
		// CSColorSpace.
		if (_csJobDetails.getJpegNumComponents() == 1 || _csJobDetails.getJpegNumComponents() == 255) {
			appenduint8Data(ubyte, (byte) 1, ColorSpace);
		} else {
			appenduint8Data(ubyte, (byte) 2, ColorSpace);
		}
		_byteArrayOutputStream.write(SetColorSpace);
		appenduint8Data(ubyte, (byte) 0, ColorMapping);
		appenduint8Data(ubyte, (byte) 2, ColorDepth);
		// Float sizes are truncated to whole pixels before they are sent as 16-bit values.
		appenduint16Data(uint16, (short) ImageWidth, SourceWidth);
		appenduint16Data(uint16, (short) ImageHeight, SourceHeight);
		// The output size is the source size times the job's scale, for example 1000 pixels with
		// scaleX 0.5 gives 500.
		int t_ImageWidth = (int) (_csJobDetails.getScaleX() * (ImageWidth));
		int t_ImageHeight = (int) (_csJobDetails.getScaleY() * (ImageHeight));
		appenduint16xyData(uint16_xy, (short) t_ImageWidth, (short) t_ImageHeight, DestinationSize);
		_byteArrayOutputStream.write(BeginImage);
		appenduint16Data(uint16, (short) 0, StartLine);
		short t_ImageHeightShortVal = (short) ImageHeight;
		appenduint16Data(uint16, (short) t_ImageHeightShortVal, BlockHeight);
		// Value 2 is the same as CSCompressionMode.eJPEGCompression.
		appenduint8Data(ubyte, (byte) 2, CompressMode);
		_byteArrayOutputStream.write(ReadImage);
		_byteArrayOutputStream.write(dataLength);

		if (image != null) {
			int dataLen = image.length;
			// 32-bit little-endian length of the JPEG data
			_byteArrayOutputStream.write((byte) (dataLen & 0xFF));
			dataLen >>= 8;
			_byteArrayOutputStream.write((byte) (dataLen & 0xFF));
			dataLen >>= 8;
			_byteArrayOutputStream.write((byte) (dataLen & 0xFF));
			dataLen >>= 8;
			_byteArrayOutputStream.write((byte) (dataLen & 0xFF));
			try {
				_byteArrayOutputStream.write(image, 0, image.length);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// EndImage closes the image opened by BeginImage.
		_byteArrayOutputStream.write(EndImage);
	}

	@Override
	public String getPDL() {
		// Returns the MIME type for PCL XL output.
		return CSPDLPCLXL;
	}
}
