/*
 * Keeps an ordered list of scanned pages as JPEG files in the temp directory, holding their URIs
 * instead of bitmaps in memory. add writes a bitmap to a new file and returns its position, and
 * getBitmap decodes a page back when asked. remove deletes one file and drops its entry, while
 * clearAll deletes every file, clears the temp directory and empties the list. getList returns the
 * list object itself, so callers see later changes.
 */
package com.pi.app.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.selveren.documentscanlib.FileUtils;
import com.pi.app.common.CSUIUtils;
import com.pi.core.CSAppStrings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ScanImageArrayList {

    private Context mContext = null;
    private ArrayList<Uri> mFileUriList = null;

    public ScanImageArrayList(Context mContext) {
        this.mContext = mContext;
        mFileUriList = new ArrayList<Uri>();
    }

    //save bitmap to a temp file and add its uri in arrayList
    public int add(Bitmap bmp) {
        Uri uri = saveImage(bmp, mContext);
        mFileUriList.add(uri);

        // Returns the new page's position, e.g. 0 after the first add.
        return (mFileUriList.size() - 1);
    }

    //delete the file and remove its uri from arrayList
    public void remove(int position) {

        try {
            Uri uri = mFileUriList.get(position);

            boolean isDeleted = FileUtils.delete(uri);
            if (isDeleted) {
                // The entry is dropped only when the file was deleted; a failed delete or a bad
                // position leaves the list unchanged, and the exception is swallowed.
                mFileUriList.remove(position);
            }
        } catch (Exception e) {

        }
    }

    //accessor to get bitmap file from file uri stored at arrayList
    public Bitmap getBitmap(int position) {

        Bitmap bmp = null;
        InputStream in = null;

        try {
            in = mContext.getContentResolver().openInputStream(mFileUriList.get(position));

            // bmp stays null when the position is out of range or the stream cannot be opened or
            // decoded.
            bmp = BitmapFactory.decodeStream(in);

        } catch (Exception e) {

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }

        return bmp;
    }

    public ArrayList<Uri> getList() {
        return mFileUriList;
    }

    public void clearAll() {

        for (Uri uri : mFileUriList) {
            FileUtils.delete(uri);
        }
        // Also removes temp files that this list does not track.
        CSUIUtils.deletePrintJinniTempFiles(new File(CSAppStrings.CSPRINTIJINNI_APP_TEMP_FILE_PATH));
        mFileUriList.clear();
    }

    //save bitmap file in the temp files directory
    public Uri saveImage(Bitmap bmp, Context mContext) {
        OutputStream output = null;

            /* save captured image file */
        String filename = "DocumentScan_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        mContext.getFilesDir();
        // Files are named DocumentScan_yyyyMMdd_HHmmss.jpg, with a _N suffix if that name is taken.
        File dir = new File(CSAppStrings.CSPRINTIJINNI_APP_TEMP_FILE_PATH);
        dir.mkdirs();

        File file = new File(dir, filename + ".jpg");
        int suffix = 1;
        // For example, if name.jpg and name_1.jpg both exist, the loop settles on name_2.jpg.
        while (file.exists()) {
            file = new File(dir, filename + "_" + suffix++ + ".jpg");
        }

        try {
            output = new FileOutputStream(file);
            // Writes at full JPEG quality.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
            output.flush();
        } catch (Exception e) {

        } finally {
            if (null != output) {
                try {
                    output.close();
                } catch (Exception e) {
                }
            }
        }

        // Write errors are swallowed above, so this URI is returned whether or not the bitmap was
        // written.
        Uri fileUri = Uri.fromFile(file);

        return fileUri;
    }
}
