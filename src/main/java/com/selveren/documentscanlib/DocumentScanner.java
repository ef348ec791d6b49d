/*
 * Takes a picture through the camera preview it extends and turns it into a Document. scan passes
 * this object as the picture callback, and onPictureTaken hands the image bytes and the
 * orientation to an AsyncTask. Its background step decodes, rotates and contrast-enhances the
 * image, stores it in a new Document and runs detection. onPostExecute then keeps the document and
 * passes it to the registered callback on the main thread.
 */
package com.selveren.documentscanlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.AttributeSet;

import com.selveren.imageprocessorlibrary.Image;

public class DocumentScanner extends ScanPreview implements Camera.PictureCallback {
    private Document mDocument=null;
    private DocumentScannerCallback mDocumentScannerCallback=null;

    public DocumentScanner(Context context) {
        super(context,null);
    }
    public DocumentScanner(Context context, AttributeSet attrs) {
        super(context,attrs);
    }
    public DocumentScanner(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
    }

    public void setCallback(DocumentScannerCallback cb) {
        mDocumentScannerCallback= cb;
    }

    public void scan() {
        super.takePicture(this);
    }
    public void pause() {
        super.stopScan();
    }
    public void resume() {
        super.startScan();
    }
    public void enableFlash(FlashMode mode) {
        super.enableFlash(mode);
    }
    public void disableFlash() {
        super.disableFlash();
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // The orientation is read when the picture arrives, not when the background work runs.
        new DocumentScannerWorker(data,super.getScanOrientation()).execute();
    }

    @Override
    protected void finalize() throws Throwable {
        if(mDocument!=null) {
            mDocument.release();
        }
        super.finalize();
    }

    private class DocumentScannerWorker extends AsyncTask<Void, Void, Void> {
        byte[] imgData;
        int orientation;
        Document doc;
        public DocumentScannerWorker(byte[] data, int orient) {
            imgData= data;
            orientation= orient;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A document already passed to the callback belongs to the caller, so each scan only
            // drops the reference to it.
            if(mDocument!=null) {
                mDocument=null;
            }

            Bitmap scanBmp= BitmapFactory.decodeByteArray(imgData,0,imgData.length);
            // Dropping the array lets it be collected before the larger decoded images are built.
            imgData= null;

            Image scanImage= ImageUtils.readBitmap(scanBmp);
            // The decoded bitmap is recycled once readBitmap has produced the Image, so only
            // scanImage is used after this.
            scanBmp.recycle();

            // Rotation runs before the bitmap is written, so the document image and the detected
            // corners share the rotated orientation.
            ImageUtils.rotate(scanImage, orientation);
            ImageUtils.enhanceContrast(scanImage);
            doc= new Document();
            doc.setImage(ImageUtils.writeBitmap(scanImage));
            scanImage.recycle();
            doc.detect();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread, so the callback may touch views; doc is delivered even when
            // no corners were found, with null points.
            mDocument= doc;
            if(mDocumentScannerCallback!=null) {
                mDocumentScannerCallback.onDocumentScanned(doc);
            }
        }
    }
}
