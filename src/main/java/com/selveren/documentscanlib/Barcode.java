package com.selveren.documentscanlib;

import android.graphics.Bitmap;

/**
 * Class to hold scanned barcode
 */
public class Barcode {

    /**
     * Barcode or QRCode object
     */
    private com.google.android.gms.vision.barcode.Barcode   mBarcode = null;
    /**
     * Image that was used to detect the barcode pattern
     */
    private Bitmap              mScanImage = null;

    /**
     * Has code been detected?
     * @return true if a code is detected, else false
     */
    public boolean codeDetected(){
        // False for a new object, when the detector found nothing or was not operational, and
        // after release().
        return mBarcode != null;
    }

    /**
     * Get barcode or QRCode object
     * @return barcode or QRCode object
     */
    public com.google.android.gms.vision.barcode.Barcode getCode(){
        return mBarcode;
    }

    /**
     * Set QRCode or Barcode object
     * @param code barcode or QRCode object
     */
    public void setCode(com.google.android.gms.vision.barcode.Barcode code){
        mBarcode = code;
    }

    /**
     * Get image that was used for scanning
     * @return bitmap that was used for scanning
     */
    public Bitmap getImage(){
        return mScanImage;
    }

    /**
     * Set image for scanning
     * @param img bitmap for scanning
     */
    public void setImage(Bitmap img){
        mScanImage = img;
    }

    /**
     * Release resources used by this object
     */
    public void release() {
        mBarcode = null;
        // Recycling frees the bitmap's pixels. After release() the bitmap from getImage() can no
        // longer be drawn or read, so copy anything needed from it first.
        if(mScanImage != null)
            mScanImage.recycle();
    }
}
