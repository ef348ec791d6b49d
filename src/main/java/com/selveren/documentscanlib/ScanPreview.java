/*
 * Adapts CameraSurfaceView for scanning: its constructors load the native image library through
 * ImageProcessor.init, and its scan, flash and orientation methods forward to the base view's
 * preview, flash and orientation calls.
 */
package com.selveren.documentscanlib;

import android.content.Context;
import android.util.AttributeSet;

import com.selveren.imageprocessorlibrary.ImageProcessor;

class ScanPreview extends CameraSurfaceView {
    public ScanPreview(Context context) {
        super(context, null);
        init();
    }

    public ScanPreview(Context context, AttributeSet attris) {
        super(context, attris);
        init();
    }

    public ScanPreview(Context context, AttributeSet attris, int defStyle) {
        super(context, attris, defStyle);
        init();
    }

    /**
     * Auto, torch and on map to their own flash calls; every other mode turns the flash off.
     */
    protected void enableFlash(FlashMode mode) {
        switch (mode) {
            case FLASH_MODE_AUTO:
                flashAuto();
                return;
            case FLASH_MODE_TORCH:
                flashTorch();
                return;
            case FLASH_MODE_ON:
                flashOn();
                return;
            default:
                flashOff();
                return;
        }
    }

    protected void disableFlash() {
        flashOff();
    }

    protected void stopScan() {
        super.stopPreview();
    }

    protected void startScan() {
        super.startPreview();
    }

    protected int getScanOrientation() {
        return super.getCameraOrientation();
    }

    /**
     * Runs on each construction; repeat loads of the same library return without reloading it.
     */
    private void init() {
        ImageProcessor.init();
    }
}
