/*
 * Wraps a native image handle made from a Bitmap: the handle is created in the constructor, read
 * by the size and write-back methods and by ImageProcessor through getNativeData, and freed once
 * by recycle, after which every method throws IllegalStateException.
 */
package com.selveren.imageprocessorlibrary;

import android.graphics.Bitmap;

public class Image {
    /**
     * Nonzero native handle; the constructor throws OutOfMemoryError instead of keeping zero.
     */
    private final long mNativeData;
    private boolean mRecycled;

    private static native long nativeCreateFromBitmap(Bitmap bitmap);

    private static native int nativeGetImageHeight(long j);

    private static native int nativeGetImageWidth(long j);

    private static native boolean nativeWriteToBitmap(Bitmap bitmap, long j);

    private static native void nativeDelete(long j);

    public long getNativeData() {
        if (this.mRecycled) {
            throw new IllegalStateException();
        }
        return this.mNativeData;
    }

    static {
        // Loads the native library when the class initializes, before any native method here is
        // called.
        System.loadLibrary("imageprocessor_java");
    }

    public Image(Bitmap bitmap) {
        this.mNativeData = nativeCreateFromBitmap(bitmap);
        if (this.mNativeData == 0) {
            throw new OutOfMemoryError();
        }
        this.mRecycled = false;
    }

    public int getWidth() {
        if (this.mRecycled) {
            throw new IllegalStateException();
        }
        return nativeGetImageWidth(this.mNativeData);
    }

    public int getHeight() {
        if (this.mRecycled) {
            throw new IllegalStateException();
        }
        return nativeGetImageHeight(this.mNativeData);
    }

    public void writeImageToBitmap(Bitmap bitmap) {
        if (this.mRecycled) {
            throw new IllegalStateException();
        }
        // A false result from the native write is reported as OutOfMemoryError.
        boolean error = !nativeWriteToBitmap(bitmap, this.mNativeData);
        if (error) {
            throw new OutOfMemoryError();
        }
    }

    public void recycle() {
        if (this.mRecycled) {
            throw new IllegalStateException();
        }
        nativeDelete(this.mNativeData);
        this.mRecycled = true;
    }
}
