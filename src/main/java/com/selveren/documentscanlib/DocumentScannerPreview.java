package com.selveren.documentscanlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.selveren.imageprocessorlibrary.Image;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Camera preview that analyzes the preview frames to detect the edges of a document
 * and outlines the detected rectangle.
 * <p>
 * After a picture is taken, the captured document, together with the last detected
 * rectangle, is delivered to the registered callback.
 */
public class DocumentScannerPreview extends ScanPreview implements Camera.PreviewCallback {
    /**
     * Created and filled by the capture worker and handed to the callback; the next capture worker
     * releases it at its start, and finalize releases whatever is left.
     */
    private Document mDocument = null;
    private DocumentScannerCallback mDocumentScannerCallback = null;
    /**
     * Corner points in the pixel space of the last rotated preview frame (mImgWidth x mImgHeight);
     * null when no rectangle was found. The capture worker reads them and then clears them.
     */
    private List<Point> mImgRectPoints = null;
    private int mImgWidth, mImgHeight;
    private int mViewWidth, mViewHeight;
    private int radius;
    private float strokeWidth, strokeOffset;
    private Paint mStrokePaint = null;
    private List<Point> mPaintCorners = null;
    private boolean detectEdges = true;
    /**
     * Set in the worker's doInBackground and cleared in onPostExecute; onPreviewFrame starts no
     * new worker while it is true.
     */
    private boolean isWorking = false;
    /**
     * Only this field's increment in onPreviewFrame touches it, so the first four frames are
     * skipped and every later frame is eligible.
     */
    private int frameCount = 0;

    private final int mBorderThickness = 3;
    private final int mTouchRadius = 10;

    /**
     * Converts one preview frame to an Image, rotates it to the scan orientation and detects the
     * document rectangle in it.
     */
    private class DocumentPreviewWorker extends AsyncTask<Void, Void, Void> {
        byte[] imgData;
        Camera.Size size;
        int orientation;

        public DocumentPreviewWorker(byte[] data, Camera.Size size, int orientation) {
            this.imgData = data;
            this.size = size;
            this.orientation = orientation;
        }

        @Override
        protected Void doInBackground(Void... params) {
            isWorking = true;

            // BitmapFactory cannot decode raw NV21 preview data, so the frame goes through an
            // in-memory JPEG first.
            YuvImage yuvImage = new YuvImage(imgData,
                    ImageFormat.NV21,
                    size.width,
                    size.height,
                    null);

            // Dropping the raw frame reference lets it be collected before the JPEG copy is
            // allocated.
            imgData = null;

            ByteArrayOutputStream baos;

            baos = new ByteArrayOutputStream();

            yuvImage.compressToJpeg(new Rect(0, 0,
                    size.width,
                    size.height), 100, baos);

            imgData = baos.toByteArray();
            try {
                baos.close();
            } catch (Exception e) {
            }

            Bitmap bmp = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);

            imgData = null;

            Image scanImage = ImageUtils.readBitmap(bmp);

            bmp.recycle();

            ImageUtils.rotate(scanImage, orientation);

            Document document = new Document();

            // Measured after rotation, so at 90 or 270 degrees a 640x480 preview frame gives
            // 480x640.
            mImgWidth = scanImage.getWidth();
            mImgHeight = scanImage.getHeight();

            mImgRectPoints = document.detectRectangle(scanImage);

            scanImage.recycle();

            // Here the document is only used for detection, so it is released at once.
            document.release();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mImgRectPoints != null) {
                // Maps frame pixels to view pixels; for example, a 480x640 frame in a 1080x1440
                // view gives 2.25 on both axes.
                float xAxisDifference = (float) mViewWidth / mImgWidth;
                float yAxisDifference = (float) mViewHeight / mImgHeight;

                List<Point> points = scalePoints(mImgRectPoints, xAxisDifference, yAxisDifference);
                drawRectangle(points);
            } else {
                // Clearing the corners and invalidating erases the outline when no rectangle was
                // found.
                mPaintCorners = null;
                invalidate();
            }
            // Only from here can onPreviewFrame start the next analysis.
            isWorking = false;
        }
    }

    /**
     * Decodes the JPEG picture, rotates it, attaches the last detected rectangle rescaled to the
     * picture size, enhances contrast and stores the result in a new Document.
     */
    private class DocumentCaptureWorker extends AsyncTask<Void, Void, Void> {
        byte[] imgData;
        int orientation;

        public DocumentCaptureWorker(byte[] data, int orientation) {
            this.imgData = data;
            this.orientation = orientation;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (mDocument != null) {
                mDocument.release();
                mDocument = null;
            }

            Bitmap bmp = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);

            imgData = null;

            Image scanImage = ImageUtils.readBitmap(bmp);

            bmp.recycle();

            ImageUtils.rotate(scanImage, orientation);

            mDocument = new Document();
            // The ratio maps preview-frame points to picture pixels; a 480x640 frame and a
            // 2448x3264 picture give 5.1 on both axes.
            if (detectEdges) {
                // Connect the scanned bitmap with a previously scanned Document rectangle
                float xAxisDifference = (float) scanImage.getWidth() / mImgWidth;
                float yAxisDifference = (float) scanImage.getHeight() / mImgHeight;
                if (mImgRectPoints != null) {
                    List<Point> points = scalePoints(mImgRectPoints, xAxisDifference, yAxisDifference);
                    mDocument.setPoints(points);
                }
            }

            // Contrast is changed after the points are set; it does not alter geometry, so the
            // points stay valid.
            ImageUtils.enhanceContrast(scanImage);
            mDocument.setImage(ImageUtils.writeBitmap(scanImage));

            scanImage.recycle();

            // Cleared so a later capture without a fresh detection does not reuse this rectangle.
            mImgRectPoints = null;

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mDocumentScannerCallback != null)
                mDocumentScannerCallback.onDocumentScanned(mDocument);
        }
    }

    public DocumentScannerPreview(Context context) {
        super(context, null);
        init();
    }

    public DocumentScannerPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DocumentScannerPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setCallback(DocumentScannerCallback callback) {
        mDocumentScannerCallback = callback;
    }

    /**
     * Takes a picture that will be returned in the callback.
     */
    public void scan() {
        // The picture arrives in mPictureCallback, which starts the capture worker.
        super.takePicture(mPictureCallback);
    }

    /**
     * Stops the camera, halting analysis until resume() is called.
     */
    public void pause() {
        super.stopScan();
    }

    /**
     * Restarts the camera preview after de-activation or pause().
     */
    public void resume() {
        super.startScan();
    }

    /**
     * Activates or deactivates the scanning of document edges.
     * <p>
     * By default, scanning is enabled.
     *
     * @param scan enable/disable scanning
     */
    public void scanDocumentEdges(boolean scan) {
        detectEdges = scan;
    }


    /**
     * Enables a flash mode for the scan
     *
     * @param mode the flash mode to use
     */
    @Override
    public void enableFlash(final FlashMode mode) {
        super.enableFlash(mode);
    }


    /**
     * Disables the flash
     */
    @Override
    public void disableFlash() {
        super.disableFlash();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // With edge detection off, no frame is analyzed and no new outline is set.
        if (detectEdges) {
            // Ensure fluidity of camera preview
            if (frameCount++ < 4)
                return;
            if (!isWorking) {
                // Use camera Parameters to compress current Preview Frame to Jpeg format
                new DocumentPreviewWorker(data, camera.getParameters().getPreviewSize(), getScanOrientation()).execute();
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if (mDocument != null)
            mDocument.release();
        super.finalize();
    }

    private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            new DocumentCaptureWorker(data, getScanOrientation()).execute();
        }
    };

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Padding is excluded because the outline is scaled to the content area.
        mViewWidth = w - getPaddingLeft() - getPaddingRight();
        mViewHeight = h - getPaddingTop() - getPaddingBottom();
    }

    /**
     * After the sort in drawRectangle, index 0 is nearest the view origin and 3 is opposite it. Edges
     * 0-1, 1-3, 3-2 and 2-0 trace the quadrilateral without crossing it. The horizontal edges are
     * lengthened by half a stroke so the corners join.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPaintCorners != null) {
            canvas.drawLine(mPaintCorners.get(0).x - (strokeOffset), mPaintCorners.get(0).y, mPaintCorners.get(1).x + (strokeOffset), mPaintCorners.get(1).y, mStrokePaint);
            canvas.drawLine(mPaintCorners.get(1).x, mPaintCorners.get(1).y, mPaintCorners.get(3).x, mPaintCorners.get(3).y, mStrokePaint);
            canvas.drawLine(mPaintCorners.get(3).x + (strokeOffset), mPaintCorners.get(3).y, mPaintCorners.get(2).x - (strokeOffset), mPaintCorners.get(2).y, mStrokePaint);
            canvas.drawLine(mPaintCorners.get(2).x, mPaintCorners.get(2).y, mPaintCorners.get(0).x, mPaintCorners.get(0).y, mStrokePaint);
        } else {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        // Each corner set is painted once; a later invalidate without new corners clears the
        // overlay.
        mPaintCorners = null;
    }

    /**
     * Draws the rectangle that surround the document
     *
     * @param points created rectangle
     */
    private void drawRectangle(List<Point> points) {
        // Orders corners by truncated distance from the view origin. Collections.sort is stable,
        // so equal distances keep detection order.
        Collections.sort(points, new Comparator<Point>() {
            @Override
            public int compare(Point lhs, Point rhs) {
                return Integer.valueOf(ImageUtils.getDistance(new Point(0, 0), lhs)).compareTo(ImageUtils.getDistance(new Point(0, 0), rhs));
            }
        });
        // The other corners are ordered by direction as seen from corner 0, so they follow the
        // outline; the last two are then swapped to match the edge order used in onDraw.
        final Point first = points.get(0);
        Collections.sort(points.subList(1, points.size()), new Comparator<Point>() {
            @Override
            public int compare(Point lhs, Point rhs) {
                long cross = (long) (lhs.x - first.x) * (rhs.y - first.y) - (long) (lhs.y - first.y) * (rhs.x - first.x);
                return cross > 0 ? -1 : (cross < 0 ? 1 : 0);
            }
        });
        Collections.swap(points, 2, 3);
        mPaintCorners = points;
        invalidate();
    }

    /**
     * Initialize instance variables and layout
     */
    private void init() {
        radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mTouchRadius, getResources().getDisplayMetrics());
        // Density-independent to pixels; 3 dp at density 3.0 gives a 9 px stroke and a 4.5 px
        // offset.
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mBorderThickness, getResources().getDisplayMetrics());
        strokeOffset = strokeWidth / 2;
        // Stroke Paint
        mStrokePaint = new Paint();
        mStrokePaint.setColor(Color.parseColor("#AAFFFFFF"));
        mStrokePaint.setStrokeWidth(strokeWidth);
        mStrokePaint.setStyle(Paint.Style.STROKE);

        // Without this, onDraw is not called for this view and no outline is painted.
        setWillNotDraw(false);
        setPreviewCallback(this);
    }

    /**
     * Returns a new list and leaves the input unchanged. Coordinates are truncated toward zero, so
     * (100, 200) at 2.25 becomes (225, 450).
     */
    private static List<Point> scalePoints(List<Point> tempRectangle, float xRatio, float yRatio) {
        List<Point> imgRectPoints = new ArrayList<Point>();
        for (int i = 0; i < tempRectangle.size(); i++) {
            Point point = tempRectangle.get(i);
            Point displayPoint = new Point(((int) (point.x * xRatio)), ((int) (point.y * yRatio)));
            imgRectPoints.add(displayPoint);
        }
        return imgRectPoints;
    }
}
