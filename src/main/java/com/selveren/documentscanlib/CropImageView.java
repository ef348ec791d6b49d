/*
 * Shows an image fitted and centred in the view, with a draggable four-corner crop window drawn
 * over it. Images are kept downsampled by resampleFactor, and corner lists come in and go out in
 * full-resolution image pixels, while mPaintCorners holds them in view pixels. An image and
 * corners should be set before the first onSizeChanged, which computes the fit scale, padding and
 * image bounds and then converts the stored corners into view points. Touch events grab a corner
 * near the finger and move it within the image bounds, and onDraw outlines the four corners.
 */
package com.selveren.documentscanlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CropImageView extends ImageView {
    /**
     * Each image side is kept at a quarter of its size; crop points are multiplied or divided by
     * this to move between full-resolution and stored pixels.
     */
    private final int resampleFactor= 4;

    // Border paint
    private final int mBorderThickness; // dp
    private float strokeWidth;  // Pixels
    private float strokeOffset; // Pixels
    private Paint mStrokePaint=null;

    // Corner touch radius in dp
    private final int mTouchRadius;
    private int radius; // Pixels

    /**
     * Corner positions in whole-view pixels, view padding included, in the order set by
     * setCropWindowCorners; null means no window is drawn or can be touched.
     */
    private List<Point> mPaintCorners=null;

    /**
     * Corners as given to setCropWindow, in full-resolution image pixels; they become view points
     * only when the view size changes.
     */
    private List<Point> mImgCorners=null;
    /**
     * Size of the downsampled image actually shown.
     */
    private int mImgWidth;
    private int mImgHeight;

    private int mViewWidth;
    private int mViewHeight;

    private int mDrawableBitmapWidth;
    private int mDrawableBitmapHeight;

    /**
     * View pixels per downsampled image pixel; X and Y differ only by the integer rounding of the
     * fitted size.
     */
    private float scaleFactorX= 1.0f;
    private float scaleFactorY= 1.0f;
    /**
     * Offset of the fitted image inside the content area, giving equal margins on both sides.
     */
    private int paddingX=0;
    private int paddingY=0;

    /**
     * The corner held by the current gesture, taken from mPaintCorners; onTouchEvent finds its
     * slot again with indexOf.
     */
    Point cornerPoint=null;

    private Matrix mScaleMatrix =null;

    private Bitmap mImgBitmap=null;
    /**
     * The shown image area in whole-view coordinates, used to clamp dragged corners.
     */
    private Rect mImgBoundRect =null;

    public CropImageView(Context context) {
        super(context);
        mBorderThickness= 3;
        mTouchRadius=10;

        init(null,0);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorderThickness= 3;
        mTouchRadius=10;

        init(attrs,0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBorderThickness= 3;
        mTouchRadius=10;

        init(attrs,defStyle);
    }

    /**
     * A non-null list is only stored here and is shown after the next onSizeChanged; null drops
     * the painted corners, hiding the window, while mImgCorners keeps its old value.
     */
    public void setCropWindow(List<Point> corners) {
        if(corners!=null) {
            mImgCorners= corners;
        }
        else{
            mPaintCorners=null;
        }
    }

    /**
     * Inverts setCropWindowCorners by removing both paddings, dividing by the scale and
     * multiplying by resampleFactor. With paddingX 100, no view padding and scaleFactorX 2, a
     * corner at x 300 maps to (300-100)/2*4 = 400. Points come back in mPaintCorners order, and a
     * window must exist, because a null list throws here.
     */
    public List<Point> getCropPoints() {
        List<Point> imgCorners;
        imgCorners = new ArrayList<>();
        for(int pIndex=0; pIndex< mPaintCorners.size(); pIndex++) {
            Point pPt = mPaintCorners.get(pIndex);
            Point iPt = new Point((int)(((pPt.x - paddingX - getPaddingLeft())/scaleFactorX)*resampleFactor), (int)(((pPt.y - paddingY - getPaddingTop())/scaleFactorY)*resampleFactor));
            imgCorners.add(iPt);
        }
        return imgCorners;
    }

    /**
     * Keeps a downscaled copy, so 4000x3000 becomes 1000x750; the passed bitmap stays with the
     * caller, and img must not be null.
     */
    public void setImageBitmap(Bitmap img) {
        mImgWidth= img.getWidth()/resampleFactor;
        mImgHeight= img.getHeight()/resampleFactor;
        mImgBitmap= Bitmap.createScaledBitmap(img,mImgWidth, mImgHeight,false);
        super.setImageBitmap(mImgBitmap);
    }

    /**
     * Recycles the view's own downsampled copy, so a new image has to be set before this view
     * draws again.
     */
    public void destroyDrawingCache() {
        if(mImgBitmap!=null) {
            mImgBitmap.recycle();
            mImgBitmap=null;
        }
        super.destroyDrawingCache();
    }

    public void setImageURI(@Nullable Uri uri) {
        if(uri==null) {
            mImgBitmap=null;
            super.setImageURI(null);
            return;
        }
        BitmapFactory.Options options= new BitmapFactory.Options();
        options.inJustDecodeBounds= true;
        // The URI's path is read as a local file.
        BitmapFactory.decodeFile(uri.getPath(), options);

        // Sampling by 4 gives the same quarter-size image that setImageBitmap builds, so both
        // paths share the same coordinate rules.
        options.inSampleSize= resampleFactor;
        options.inJustDecodeBounds= false;
        mImgBitmap= BitmapFactory.decodeFile(uri.getPath(),options);

        // After the full decode, outWidth and outHeight hold the sampled bitmap's size, not the
        // file's.
        mImgWidth= options.outWidth;
        mImgHeight= options.outHeight;

        super.setImageBitmap(mImgBitmap);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(mPaintCorners !=null){
            // A circle of the touch radius marks each corner.
            canvas.drawCircle(mPaintCorners.get(0).x,mPaintCorners.get(0).y, radius, mStrokePaint);
            canvas.drawCircle(mPaintCorners.get(1).x,mPaintCorners.get(1).y, radius, mStrokePaint);
            canvas.drawCircle(mPaintCorners.get(2).x,mPaintCorners.get(2).y, radius, mStrokePaint);
            canvas.drawCircle(mPaintCorners.get(3).x,mPaintCorners.get(3).y, radius, mStrokePaint);

            // Edges run 0-1, 1-3, 3-2, 2-0 because the distance sort puts the corners nearest and
            // farthest from the origin, 0 and 3, opposite each other. The horizontal edges are
            // lengthened by half the stroke width so their butt ends cover the joins with the
            // vertical edges.
            canvas.drawLine(mPaintCorners.get(0).x -strokeOffset,mPaintCorners.get(0).y,mPaintCorners.get(1).x +strokeOffset,mPaintCorners.get(1).y, mStrokePaint);
            canvas.drawLine(mPaintCorners.get(1).x,mPaintCorners.get(1).y,mPaintCorners.get(3).x,mPaintCorners.get(3).y, mStrokePaint);
            canvas.drawLine(mPaintCorners.get(3).x +strokeOffset,mPaintCorners.get(3).y,mPaintCorners.get(2).x -strokeOffset,mPaintCorners.get(2).y, mStrokePaint);
            canvas.drawLine(mPaintCorners.get(2).x,mPaintCorners.get(2).y,mPaintCorners.get(0).x,mPaintCorners.get(0).y, mStrokePaint);
        }
        else{
            canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        }
    }

    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w,h,oldw,oldh);

        // Content size, inside the view padding.
        mViewWidth = w - getPaddingLeft() - getPaddingRight();
        mViewHeight = h - getPaddingTop() - getPaddingBottom();

        // The matrix step must come first, since converting the corners uses the scale and padding
        // it sets.
        setImageScaleMatrix();
        setCropWindowCorners(mImgCorners);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Converts dp to pixels: at a density of 2, the 10 dp radius is 20 px, the 3 dp stroke 6
        // px and strokeOffset 3 px.
        radius= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mTouchRadius, getResources().getDisplayMetrics());
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mBorderThickness, getResources().getDisplayMetrics());
        strokeOffset= strokeWidth/2;

        mStrokePaint = new Paint();
        mStrokePaint.setColor(Color.WHITE);
        mStrokePaint.setStrokeWidth(strokeWidth);
        mStrokePaint.setStyle(Paint.Style.STROKE);

        // MATRIX makes ImageView draw with the matrix from setImageScaleMatrix, and
        // setWillNotDraw(false) keeps onDraw running for the overlay.
        setScaleType(ScaleType.MATRIX);
        setWillNotDraw(false);
        setWillNotCacheDrawing(true);
    }

    private void setImageScaleMatrix() {
        // The fit is computed only once, so later size changes keep the first matrix and bounds;
        // it reads mImgWidth and mImgHeight, so the image must be set before the first layout.
        if(mScaleMatrix==null) {
            // An image of wider aspect than the view fits its width, any other its height, keeping
            // the image aspect. For a 1000x2000 view and a 750x1000 image, the drawn height is
            // 1000/0.75 = 1333.
            float imgAspectRatio = (float) mImgWidth / mImgHeight;
            float viewAspectRatio = (float) mViewWidth / mViewHeight;

            if (imgAspectRatio > viewAspectRatio) {  // Fit the width
                mDrawableBitmapWidth = mViewWidth;
                mDrawableBitmapHeight = (int) ((mViewHeight * viewAspectRatio) / imgAspectRatio);
            }
            else {  // Fit the height
                mDrawableBitmapHeight = mViewHeight;
                mDrawableBitmapWidth = (int) ((mViewWidth * imgAspectRatio) / viewAspectRatio);
            }

            // For a 1000x1000 view and a 1000x500 image, fitting the width gives 1000x500, both
            // factors 1.0 and paddingY 250.
            scaleFactorX= (float)mDrawableBitmapWidth/mImgWidth;
            scaleFactorY= (float)mDrawableBitmapHeight/mImgHeight;

            paddingX= (int)Math.ceil((mViewWidth-mDrawableBitmapWidth)/2);
            paddingY= (int)Math.ceil((mViewHeight-mDrawableBitmapHeight)/2);

            // The scale is applied before the translation, so the padding stays in view pixels.
            // ImageView already offsets the drawable by the view padding, so the matrix leaves it
            // out, while the rect below adds it because touches and onDraw use whole-view
            // coordinates.
            mScaleMatrix = new Matrix();
            mScaleMatrix.postScale(scaleFactorX, scaleFactorY);
            mScaleMatrix.postTranslate(paddingX, paddingY);
            setImageMatrix(mScaleMatrix);

            mImgBoundRect = new Rect(paddingX + getPaddingLeft(), paddingY + getPaddingTop(), mDrawableBitmapWidth + paddingX + getPaddingLeft(), mDrawableBitmapHeight + paddingY + getPaddingTop());
        }
    }

    /**
     * Lists of any size other than four are ignored and leave mPaintCorners as it was. Each point
     * is scaled, divided by resampleFactor and shifted by both paddings: with scaleFactorX 2 and
     * paddingX 100, x 400 becomes 400*2/4+100 = 300.
     */
    private void setCropWindowCorners(List<Point> corners) {
        List<Point> paintCorners= new ArrayList<>();
        if((corners!=null) && (corners.size()==4)) {
            for (int pIndex = 0; pIndex < corners.size(); pIndex++) {
                Point ptImg= corners.get(pIndex);
                Point ptPaint= new Point((int)((ptImg.x*scaleFactorX)/resampleFactor + paddingX+getPaddingLeft()), (int)((ptImg.y*scaleFactorY)/resampleFactor + paddingY+ getPaddingTop()));
                paintCorners.add(ptPaint);
            }
            // Sort corners by distance from the view origin
            Collections.sort(paintCorners, new Comparator<Point>() {
                @Override
                public int compare(Point lhs, Point rhs) {
                    return Integer.valueOf(ImageUtils.getDistance(new Point(0, 0), lhs)).compareTo(Integer.valueOf(ImageUtils.getDistance(new Point(0, 0), rhs)));
                }
            });

            mPaintCorners = paintCorners;
        }
    }

    /**
     * Consumes every event while enabled, so MOVE and UP keep arriving, and redraws after each
     * one.
     */
    public boolean onTouchEvent(MotionEvent event){
        if (!isEnabled()) {
            return false;
        }

        int touchAction= event.getAction();
        Point touchPoint = new Point((int)event.getX(), (int)event.getY());
        switch (touchAction){
            case MotionEvent.ACTION_DOWN:
                getTouchCorner(touchPoint);
                break;
            case MotionEvent.ACTION_MOVE:
                // A held corner is moved to the touch point; otherwise the event only tries to
                // grab one, so during a drag the corner moves on alternate MOVE events while the
                // finger stays in reach.
                if(cornerPoint!=null){
                    // Clamp the touch point to the image bounds
                    if((touchPoint.x< mImgBoundRect.left) || (touchPoint.x> mImgBoundRect.right)) {
                        // The centre test picks the edge the point passed: with bounds 0..1000, x
                        // -20 becomes 0 and x 1040 becomes 1000.
                        if(touchPoint.x< mImgBoundRect.centerX()) {
                            touchPoint.x = mImgBoundRect.left;

                        }
                        else {
                            touchPoint.x = mImgBoundRect.right;
                        }
                    }
                    if((touchPoint.y< mImgBoundRect.top) || (touchPoint.y> mImgBoundRect.bottom)) {
                        if(touchPoint.y< mImgBoundRect.centerY()) {
                            touchPoint.y = mImgBoundRect.top;
                        }
                        else {
                            touchPoint.y = mImgBoundRect.bottom;
                        }
                    }

                    // mImgBoundRect exists here because mPaintCorners is only filled after the fit
                    // is computed. Once the list holds touchPoint, the old coordinates of
                    // cornerPoint would no longer be found, so clearing it keeps set from being
                    // called with -1. Point.equals compares coordinates, so when two corners
                    // coincide the first one is replaced.
                    mPaintCorners.set(mPaintCorners.indexOf(cornerPoint), touchPoint);
                    cornerPoint=null;
                }
                else{
                    getTouchCorner(touchPoint);
                }
                break;
            case MotionEvent.ACTION_UP:
                cornerPoint=null;
                break;
            case MotionEvent.ACTION_CANCEL:
                cornerPoint=null;
                break;
        }
        invalidate();

        return true;
    }

    /**
     * Takes the first corner in list order within twice the circle radius (20 dp) of the touch; if
     * none is in reach, cornerPoint keeps its value.
     */
    private void getTouchCorner(Point touchPoint) {
        if (mPaintCorners == null) {
            return;
        }
        for (Point p : mPaintCorners) {
            int distance = ImageUtils.getDistance(p, touchPoint);
            if (distance< (radius*2)) {
                cornerPoint = p;
                break;
            }
        }
    }



}
