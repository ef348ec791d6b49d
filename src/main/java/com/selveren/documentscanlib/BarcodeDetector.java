package com.selveren.documentscanlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

/**
 * BarcodeDetector is used for detecting QR codes or linear barcodes
 * in a given image.
 */
class BarcodeDetector {

    /**
     * Constants to set the type of scan to perform
     */
    public static int SCANNER_QRCODE = 0;
    public static int SCANNER_BARCODE = 1;

    /**
     * BarcodeDetector class object
     */
    private com.google.android.gms.vision.barcode.BarcodeDetector mBarcodeDetector = null;
    /**
     * Activity context
     */
    private Context mContext = null;

    /**
     * Only the context is stored here. init() must run before detect() or release() can be used.
     */
    public BarcodeDetector(Context context){
        mContext = context;
    }

    /**
     * Initialize BarcodeDetector
     * @param format scan mode switch - SCANNER_QRCODE or SCANNER_BARCODE
     */
    public void init(int format){
        // Any format other than SCANNER_QRCODE selects the non-QR set, including values that are
        // neither constant.
        int scanFormat;

        //choose to scan for QR code only, or for every format except QR code
        if(format == SCANNER_QRCODE)
            scanFormat = 256;
        else
            scanFormat = 7935;

        //create the detector
        mBarcodeDetector = new com.google.android.gms.vision.barcode.BarcodeDetector.Builder(mContext)
                .setBarcodeFormats(scanFormat).build();
    }

    /**
     * Detect QR code or barcode in given image
     * @param input Bitmap of post capture image
     * @return Barcode - object contain the scanned detected QR code or barcode
     */
    public Barcode detect(Bitmap input){
        // The result takes ownership of the input bitmap even when no code is found. Releasing the
        // result recycles the caller's bitmap.
        Barcode barcode = new Barcode();
        barcode.setImage(input);

        // A detector that is not operational yields a result whose codeDetected() is false. No
        // exception is raised in that case.
        if(mBarcodeDetector.isOperational()){
            Frame bmpFrame = new Frame.Builder().setBitmap(input).build();
            SparseArray<com.google.android.gms.vision.barcode.Barcode> barcodeArray = mBarcodeDetector.detect(bmpFrame);

            //only get the first detected code
            if(barcodeArray.size() != 0) {
                // Only one code is kept. With several in the frame, the SparseArray entry at index
                // 0 is returned and the rest are dropped.
                com.google.android.gms.vision.barcode.Barcode bc = barcodeArray.valueAt(0);
                barcode.setCode(bc);
            }
        }
        return barcode;
    }

    /**
     * Release resources
     */
    public void release() {
        mBarcodeDetector.release();
    }
}
