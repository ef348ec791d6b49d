/*
 * Declares the operations a renderer offers: job and page start and end calls around drawing a
 * Bitmap or an image file, plus access to the produced bytes, a PDL name, caching and freeing.
 */
package com.pi.sdk.print.renderer;

import android.graphics.Bitmap;

import com.pi.sdk.print.common.CSJobDetails;
import com.pi.sdk.print.common.exception.CSRendererException;

public interface CSRenderer {

    void startPage();
    void endPage();
    String startJob(CSJobDetails jobDetails);
    void endJob();
    void freeData() throws CSRendererException;
    byte[] getData();
    String getPDL();
    void cacheTill(byte cacheLimitRequested);
    void drawImage(Bitmap _scaledOriginalBitmap, float imageWidth, float imageHeight) throws CSRendererException;
    void drawImageFromFile(String fileName) throws CSRendererException;
}
