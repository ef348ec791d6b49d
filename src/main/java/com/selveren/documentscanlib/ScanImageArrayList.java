/*
 * Keeps an ordered list of image URIs: add saves a bitmap through FileUtils and appends its URI,
 * positions then serve to read a bitmap back through the context's content resolver or to delete
 * one file, and clearAll deletes every file.
 */
package com.selveren.documentscanlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class ScanImageArrayList {
    private Context mContext = null;
    private ArrayList<Uri> mFileUriList = null;

    public ScanImageArrayList(Context context) {
        this.mContext = context;
        this.mFileUriList = new ArrayList<>();
    }

    /**
     * Returns the new index: the first add yields 0, the third yields 2.
     */
    public int add(Bitmap bitmap) {
        Uri uri = FileUtils.saveImage(bitmap, this.mContext);
        this.mFileUriList.add(uri);
        return this.mFileUriList.size() - 1;
    }

    /**
     * An out-of-range position throws inside the try and is ignored; the entry is dropped only
     * when delete returns true, so indexes stay put if deletion fails.
     */
    public void remove(int position) {
        try {
            Uri uri = this.mFileUriList.get(position);
            boolean ret = FileUtils.delete(uri);
            if (ret) {
                this.mFileUriList.remove(position);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Gives null when the URI cannot be opened or decoded or any Exception occurs; the stream is
     * closed on each path.
     */
    public Bitmap getBitmap(int position) {
        Bitmap bmp = null;
        InputStream is = null;
        try {
            try {
                is = this.mContext.getContentResolver().openInputStream(this.mFileUriList.get(position));
                bmp = BitmapFactory.decodeStream(is);
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                }
            } catch (Throwable th) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e2) {
                    }
                }
                throw th;
            }
        } catch (Exception e3) {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e4) {
                }
            }
        }
        return bmp;
    }

    public ArrayList<Uri> getList() {
        return this.mFileUriList;
    }

    public void clearAll() {
        Iterator<Uri> it = this.mFileUriList.iterator();
        while (it.hasNext()) {
            Uri uri = it.next();
            FileUtils.delete(uri);
        }
        // The list is emptied whatever each delete returned.
        this.mFileUriList.clear();
    }
}
