// Stand-in for the Play services vision barcode detector (not served by any registry): decodes the frame's pixels with zxing, in the formats the mask selects.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Decodes with zxing and reports at most one code per frame, under key 0, while the Play services
 * detector can report several codes in one frame.
 */
public class BarcodeDetector {

	/** The format of each bit of the mask, lowest bit first (256 is QR_CODE). */
	private static final BarcodeFormat[] FORMATS = { BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
			BarcodeFormat.CODABAR, BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
			BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417, BarcodeFormat.AZTEC };

	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

	private BarcodeDetector(int formats) {
		List<BarcodeFormat> possible = new ArrayList<BarcodeFormat>();
		for (int i = 0; i < FORMATS.length; i++) {
			if ((formats & (1 << i)) != 0) {
				possible.add(FORMATS[i]);
			}
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, possible);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
	}

	/**
	 * Always true in this stub, while in Play services it is false until the detector's native
	 * parts are available.
	 */
	public boolean isOperational() {
		return true;
	}

	public SparseArray<Barcode> detect(Frame frame) {
		SparseArray<Barcode> found = new SparseArray<Barcode>();
		Bitmap bitmap = frame.getBitmap();
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			Result result = new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
			Barcode barcode = new Barcode();
			barcode.displayValue = result.getText();
			found.put(0, barcode);
		} catch (NotFoundException e) {
			// no code in this frame
		}
		return found;
	}

	public void release() {
	}

	public static class Builder {

		private int formats;

		public Builder(Context context) {
		}

		public Builder setBarcodeFormats(int formats) {
			this.formats = formats;
			return this;
		}

		public BarcodeDetector build() {
			return new BarcodeDetector(formats);
		}
	}
}
