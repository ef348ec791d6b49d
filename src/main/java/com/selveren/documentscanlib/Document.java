/*
 * Holds one scanned bitmap and the four corners found in it. detect needs setImage first: it
 * converts the bitmap to an Image, asks ImageProcessor for a rectangle and stores its corners, or
 * null when nothing is found. release recycles the bitmap, after which getImage returns null.
 */
package com.selveren.documentscanlib;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.selveren.imageprocessorlibrary.Image;
import com.selveren.imageprocessorlibrary.ImageProcessor;

import java.util.ArrayList;
import java.util.List;

public class Document {
    private List<Point> rectPoints=null;
    private Bitmap scanImage=null;
    public void release() {
        if(scanImage!=null) {
            scanImage.recycle();
            scanImage=null;
        }
    }

    public List<Point> getPoints() {
        return rectPoints;
    }
    public void setPoints(List<Point> points) {
        rectPoints= points;
    }

    public Bitmap getImage(){
        return scanImage;
    }
    public void setImage(Bitmap bmp) {
        scanImage= bmp;
    }

    public void detect() {
        Image inputImg= ImageUtils.readBitmap(scanImage);

        rectPoints= detectRectangle(inputImg);

        inputImg.recycle();
    }

    /**
     * Copies the first four library points into Android Points; the result must hold either no
     * points or at least four, since fewer would throw.
     */
    List<Point> detectRectangle(Image inptImg) {
        List<com.selveren.imageprocessorlibrary.Point> rPoints = ImageProcessor.detectRectangle(inptImg);
        List<Point> outPoints=null;
        if(rPoints.size()!=0) {
            outPoints = new ArrayList<Point>();
            outPoints.add(new Point(rPoints.get(0).x, rPoints.get(0).y));
            outPoints.add(new Point(rPoints.get(1).x, rPoints.get(1).y));
            outPoints.add(new Point(rPoints.get(2).x, rPoints.get(2).y));
            outPoints.add(new Point(rPoints.get(3).x, rPoints.get(3).y));
        }
        return outPoints;
    }

}
