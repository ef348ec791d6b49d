// Stand-in for Play services vision (not served by any registry): a code found in a frame.
package com.google.android.gms.vision.barcode;

public class Barcode {

	public String displayValue;
}
