package com.selveren.documentscanlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.AttributeSet;

import com.selveren.imageprocessorlibrary.Image;

import java.io.ByteArrayOutputStream;

/**
 * BarcodeScanner class, is responsible detecting for QR and bar codes, and
 * returning them to calling class via callback. This class uses the BarcodeDetector
 * class for detection.
 */
public class BarcodeScanner extends ScanPreview implements Camera.PreviewCallback {

    /**
     * Barcode scanner callback object
     */
    private BarcodeScannerCallback mBarcodeScannerCallback = null;
    /**
     * Barcode object containing detected QR code or barcode.
     */
    private Barcode mBarcode = null;
    /**
     * BarcodeDetector is used for detecting codes in preview frames
     */
    private BarcodeDetector mBarcodeDetector = null;
    /**
     * Switch - set the type of code to scan
     */
    private int scanFormat = BarcodeDetector.SCANNER_BARCODE;
    /**
     * Flag used to signal detection is in progress
     */
    private boolean isScanning = false;

    /**
     * Constructors
     */
    public BarcodeScanner(Context context) {
        // Each constructor creates the detector unconfigured. init() must still be called before
        // frames are processed.
        super(context, null);
        mBarcodeDetector = new BarcodeDetector(context);
    }

    public BarcodeScanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBarcodeDetector = new BarcodeDetector(context);
    }

    public BarcodeScanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBarcodeDetector = new BarcodeDetector(context);
    }

    /**
     * Method used to initialize BarcodeScanner
     */
    public void init() {
        // The scan format is read only here. scanQRCode() must be called before init() for the
        // change to apply.
        mBarcodeDetector.init(scanFormat);
        setPreviewCallback(this);
    }

    /**
     * Register barcode scanner callback
     * @param callback BarcodeScannerCallback object
     */
    public void setCallback(BarcodeScannerCallback callback){
        mBarcodeScannerCallback = callback;
    }

    /**
     * Turn on the flash
     * @param mode - flash mode
     */
    @Override
    public void enableFlash(FlashMode mode) {
        super.enableFlash(mode);
    }

    /**
     * Turn off the flash
      */
    @Override
    public void disableFlash() {
        super.disableFlash();
    }

    /**
     * Pause scanning
     */
    public void pause(){
        super.stopScan();
    }

    /**
     * Resume scanning
     */
    public void resume(){
        super.startScan();
    }

    @Override
    protected void finalize() throws Throwable {
        // The detector and the last result are released only when this object is
        // garbage-collected, at no predictable time.
        mBarcodeDetector.release();
        if(mBarcode != null)
            mBarcode.release();
        super.finalize();

    }

    /**
     * Determines if QR code should be detected
     * @param yes true if scanning for QR code, else false for barcode scan
     */
    public void scanQRCode(boolean yes){
        // Passing false leaves the format unchanged. The default is barcode scanning.
        if(yes)
            scanFormat = BarcodeDetector.SCANNER_QRCODE;

    }

    /**
     * Implement PreviewCallback
     * @param bytes byte array containing YUV format data
     * @param camera Camera object that captured the YUV data
     */
    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        // Only one worker runs at a time. Frames that arrive while one is busy are dropped until
        // onTaskCompleted() clears the flag.
        if(!isScanning) {
            isScanning = true;
            // Preview size and orientation are read now, with the frame, so the worker sees the
            // values that match these bytes.
            new BarcodeScannerWorker(bytes, camera.getParameters().getPreviewSize(), super.getScanOrientation())
                    .execute(mTaskCompletedCallback);
        }
    }

    /**
     * Process image on background thread
     */
    private class BarcodeScannerWorker extends AsyncTask<TaskCompletedCallback, Void, TaskCompletedCallback> {

        byte[] imgData;
        Camera.Size imgSize;
        int orientation;

        /**
         * Constructor
         * @param bytes YUV byte array
         * @param size YUV image size
         * @param orientation image orientation
         */
        public BarcodeScannerWorker(byte[] bytes, Camera.Size size, int orientation){
            imgData = bytes;
            imgSize = size;
            this.orientation = orientation;
        }

        /**
         * Do processing on background thread
         * @param cb TaskCompletedCallback object to be called
         * @return TaskCompletedCallback object
         */
        @Override
        protected TaskCompletedCallback doInBackground(TaskCompletedCallback... cb) {
            // This releases the result handed to the callback earlier and recycles its bitmap.
            // Callbacks must copy what they need before scanning resumes.
            if(mBarcode != null){
                mBarcode.release();
                mBarcode = null;
            }

            //convert YUV byte array to JPEG data
            YuvImage yuvimage = new YuvImage(imgData, ImageFormat.NV21, imgSize.width, imgSize.height, null);
            // Drops the worker's own reference to the frame bytes once they have been wrapped.
            imgData = null;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Compresses the whole frame at quality 80 (0–100). A 640x480 preview gives a 640x480
            // JPEG.
            yuvimage.compressToJpeg(new Rect(0,0,imgSize.width,imgSize.height), 80, baos);
            byte[] jpegData = baos.toByteArray();
            // Closing a ByteArrayOutputStream has no effect, so the ignored exception cannot lose
            // data.
            try {
                baos.close();
            }catch(Exception ex){
                //don't care
            }

            //decode JPEG data into a Bitmap
            Bitmap bmp = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
            //convert to Image
            Image scanImage = ImageUtils.readBitmap(bmp);
            bmp.recycle();

            //rotate as necessary to display image in correct orientation.
            ImageUtils.rotate(scanImage, orientation);

            //detect barcodes
            mBarcode = mBarcodeDetector.detect(ImageUtils.writeBitmap(scanImage));
            // The bitmap given to detect() is now owned by mBarcode and is recycled when that
            // result is released.
            scanImage.recycle();

            //return callback provided to this object
            return cb[0];
        }

        /**
         * Called on main thread after doInBackground() completes execution
         * @param cb TaskCompletedCallback object passed by calling thread.
         */
        @Override
        protected void onPostExecute(TaskCompletedCallback cb) {
            // AsyncTask runs this on the main thread, after doInBackground's writes to mBarcode
            // are visible.
            cb.onTaskCompleted();
        }
    }

    private TaskCompletedCallback mTaskCompletedCallback = new TaskCompletedCallback() {
        @Override
        public void onTaskCompleted() {
            // Scanning is paused before the callback, so no new worker can replace mBarcode while
            // the callback uses it.
            if(mBarcode != null && mBarcode.codeDetected()) {
                pause();
                if (mBarcodeScannerCallback != null)
                    mBarcodeScannerCallback.onBarcodeDetected(mBarcode);
            }
            // Cleared in every case, so frames are processed again after a miss, or after resume()
            // following a hit.
            isScanning = false;
        }
    };

    /**
     * Callback interface
     */
    private interface TaskCompletedCallback {
        void onTaskCompleted();
    }

    @Override
    protected void setPreviewCallback(Camera.PreviewCallback callback) {
        super.setPreviewCallback(callback);
    }
}
