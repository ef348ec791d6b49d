/*
 * Static entry points to native document-image routines, each passing the Image's handle from
 * getNativeData, so a recycled Image makes every call throw IllegalStateException. detectRectangle
 * returns a Point list in the form cropAndDeskew takes; the void operations return no new image
 * and act only through the handle.
 */
package com.selveren.imageprocessorlibrary;

import java.util.List;

public class ImageProcessor {
    private static native List<Point> nativeDetectRectangle(long j);

    private static native void nativeCropAndDeskew(long j, List<Point> list);

    private static native void nativeRotate(long j, int i);

    private static native boolean nativeDetectBlankImage(long j);

    private static native void nativeDespeckle(long j, int i, int i2, int i3);

    private static native void nativeAutoEnhance(long j);

    private static native void nativeScale(long j, int i, int i2);

    private static native void nativeSharpen(long j);

    /**
     * Loads the library Image also loads in its static initializer; a second load of the same name
     * has no effect.
     */
    public static void init() {
        System.loadLibrary("imageprocessor_java");
    }

    public static List<Point> detectRectangle(Image image) {
        List<Point> ret = nativeDetectRectangle(image.getNativeData());
        return ret;
    }

    public static boolean detectBlankImage(Image image) {
        return nativeDetectBlankImage(image.getNativeData());
    }

    public static void cropAndDeskew(Image image, List<Point> points) {
        nativeCropAndDeskew(image.getNativeData(), points);
    }

    public static void rotate(Image image, int nRotationDegrees) {
        nativeRotate(image.getNativeData(), nRotationDegrees);
    }

    /**
     * Percent and direction arguments go to the native routine unchecked.
     */
    public static void despeckle(Image image, int nPercentX, int nPercentY, int nDirection) {
        nativeDespeckle(image.getNativeData(), nPercentX, nPercentY, nDirection);
    }

    public static void autoEnhance(Image image) {
        nativeAutoEnhance(image.getNativeData());
    }

    public static void scale(Image image, int mWidth, int mHeight) {
        nativeScale(image.getNativeData(), mWidth, mHeight);
    }

    public static void sharpen(Image imag) {
        nativeSharpen(imag.getNativeData());
    }
}
