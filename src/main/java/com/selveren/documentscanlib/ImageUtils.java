package com.selveren.documentscanlib;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.selveren.imageprocessorlibrary.Image;
import com.selveren.imageprocessorlibrary.ImageProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for the image manipilation such as decoding, cropping, rotating, etc.
 */
public class ImageUtils {

    /**
     * Given a 4-sided polygon and a scan image, the method deskews the image, and crops it
     *
     * @param scanImage The Bitmap to crop and deskew
     * @param rect      The 4-sided polygon
     * @return The modified Bitmap
     */
    public static Bitmap deskewAndCrop(Bitmap scanImage, List<Point> rect) {
        // The Bitmap variants process a copy in an Image and return a new ARGB_8888 bitmap. The
        // input bitmap is not recycled here.
        Image img = readBitmap(scanImage);
        deskewAndCrop(img, rect);
        Bitmap bmp = writeBitmap(img);
        img.recycle();
        return bmp;
    }

    /**
     * Given a scan image, the method enhances its contrast
     *
     * @param scanImage The Bitmap To enhance
     * @return The modified Bitmap
     */
    public static Bitmap enhanceContrast(Bitmap scanImage) {
        Image img = readBitmap(scanImage);
        enhanceContrast(img);
        Bitmap out = writeBitmap(img);
        img.recycle();
        return out;
    }

    public static Bitmap sharpen(Bitmap scanImage) {
        Image img = readBitmap(scanImage);
        sharpen(img);
        Bitmap out = writeBitmap(img);
        img.recycle();
        return out;
    }

    /**
     * Provide a rotation in degress to transform the image
     *
     * @param scanImage Target image
     * @param rotate    rotation in degrees
     * @return The modified Bitmap
     */
    public static Bitmap rotate(Bitmap scanImage, int rotate) {
        Image img = readBitmap(scanImage);
        rotate(img, rotate);
        Bitmap out = writeBitmap(img);
        img.recycle();
        return out;
    }

    public static Bitmap despeckle(Bitmap scanImage, int d, int sigmaColor, int sigmaSpace) {
        Image img = readBitmap(scanImage);
        despeckle(img, d, sigmaColor, sigmaSpace);
        Bitmap out = writeBitmap(img);
        img.recycle();
        return out;
    }

    /**
     * Scale iamge to requested width and height.
     *
     * @param scanImage can be grey or colour
     * @return The modified Bitmap
     */
    public static Bitmap scale(Bitmap scanImage, int width, int height) {
        Image img = readBitmap(scanImage);
        scale(img, width, height);
        Bitmap out = writeBitmap(img);
        img.recycle();
        return out;
    }

    public static boolean isBlankImage(Bitmap scanImage) {
        Image img = readBitmap(scanImage);
        boolean blank = isBlankImage(img);
        img.recycle();
        return blank;
    }

    /*
     * This method is responsible for cropping and deskewing the image
     * according to supplied points
     */
    static void deskewAndCrop(Image scanImage, List<Point> rect) {
        // Convert to format for image processing library
        List<com.selveren.imageprocessorlibrary.Point> points = new ArrayList<>();
        // Only the first four points are used, in list order; a list with fewer points throws
        // IndexOutOfBoundsException.
        points.add(new com.selveren.imageprocessorlibrary.Point(rect.get(0).x, rect.get(0).y));
        points.add(new com.selveren.imageprocessorlibrary.Point(rect.get(1).x, rect.get(1).y));
        points.add(new com.selveren.imageprocessorlibrary.Point(rect.get(2).x, rect.get(2).y));
        points.add(new com.selveren.imageprocessorlibrary.Point(rect.get(3).x, rect.get(3).y));

        ImageProcessor.cropAndDeskew(scanImage, points);
    }

    /*
     * This method is responsible for enhancing the
     * image contrast to make the text stand out more
     */
    static void enhanceContrast(Image scanImage) {
        ImageProcessor.autoEnhance(scanImage);
    }

    /*
    *  improve image sharpness
    * @param scanImage
     */
    static void sharpen(Image scanImage) {
        ImageProcessor.sharpen(scanImage);
    }

    /**
     * Provide a rotation in degress to transform the image
     *
     * @param scanImage Target image
     * @param rotate    rotation in degrees
     */
    static void rotate(Image scanImage, int rotate) {
        // The degrees are passed through unchanged; the preview workers pass getScanOrientation().
        ImageProcessor.rotate(scanImage, rotate);
    }

    static void despeckle(Image scanImage, int d, int sigmaColor, int sigmaSpace) {
        ImageProcessor.despeckle(scanImage, d, sigmaColor, sigmaSpace);
    }


    /**
     * Scale iamge to requested width and height.
     *
     * @param scanImage can be grey or colour
     */
    static void scale(Image scanImage, int width, int height) {
        ImageProcessor.scale(scanImage, width, height);
    }

    static boolean isBlankImage(Image scanImage) {
        return ImageProcessor.detectBlankImage(scanImage);
    }


    /**
     * Read a Bitmap to an Image object
     * @param bmp Bitmap to read
     * @return Image data
     */
    static Image readBitmap(Bitmap bmp) {
        // BitmapFactory returns null for undecodable data; that failure surfaces here as
        // IllegalArgumentException.
        if (null == bmp) {
            throw new IllegalArgumentException("Source bmp must be non-null");
        }
        Image out = new Image(bmp);
        return out;
    }

    /**
     * Write an image to a Bitmap
     * @param input Image to write
     * @return the Bitmap created
     */
    static Bitmap writeBitmap(Image input) {
        // Always ARGB_8888, whatever the source bitmap's config.
        Bitmap bmp = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
        if (null == bmp) {
            throw new OutOfMemoryError();
        }
        input.writeImageToBitmap(bmp);
        return bmp;
    }

    /*
     * This method is responsible for finding distance between two points in x,y plane
     * @returns: Distance, truncated to an int.
     */
    static int getDistance(Point pointA, Point pointB) {
        double x1 = pointA.x;
        double x2 = pointB.x;
        double y1 = pointA.y;
        double y2 = pointB.y;

        // Doubles avoid int overflow when squaring. The result is truncated: (0,0) to (3,4) gives
        // 5, and (0,0) to (1,1) gives 1.
        int distance = (int) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
        return distance;
    }

}
