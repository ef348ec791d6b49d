package com.selveren.documentscanlib;

/**
 * Callback interface for callback with detected code.
 */
public interface BarcodeScannerCallback {
    /**
     * Called on the main thread after scanning is paused. The code is released once scanning
     * resumes.
     */
    public void onBarcodeDetected(Barcode code);
}
