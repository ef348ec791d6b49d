/*
 * Runs in the background and copies scanned page files into the saved-files directory.
 * onHandleIntent reads the page URIs, base name, type and overwrite flag from the extras. Type
 * "pdf" builds one PDF from all pages with FileUtils.createPDF; any other type copies each page as
 * a separate JPEG. Both save helpers return true when a target already exists and overwriting is
 * off, which the caller reports as 400, and an I/O failure surfaces as IllegalStateException,
 * reported as 500.
 */
package com.pi.app.print;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.selveren.documentscanlib.FileUtils;
import com.pi.core.CSAppStrings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * Saves scanned pages to the saved files directory as one PDF or as JPEGs. It reports 200, 400 or
 * 500 (a failed write) through the "Result" ResultReceiver.
 */
public class SaveScannedFiles extends IntentService {

    /**
     * These fields are reset from each intent; an IntentService handles its intents one at a time
     * on a single worker thread.
     */
    private String fileName = null;
    private String fileType = null;
    private Boolean overWrite = false;
    public SaveScannedFiles(){
        super("SaveScannedFiles");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if(intent != null){
            Bundle data = intent.getExtras();
            // Expects both the extras and the "Result" receiver to be present.
            ResultReceiver retObj=(ResultReceiver)data.getParcelable("Result");
            ArrayList<Uri> pages = data.getParcelableArrayList("filePaths");
            fileName = data.getString("fileName");
            fileType = data.getString("fileType");

            // Overwriting depends only on whether the "overWrite" extra exists, not on its value,
            // so an extra set to false still enables it.
            overWrite = intent.hasExtra("overWrite");

            try {
                // fileType must not be null; any value other than "pdf" takes the JPEG path.
                if(fileType.equals("pdf")) {
                    Boolean success = savePdfExternal(pages, fileName, overWrite);
                    if (success){
                        retObj.send(200, null);
                    } else {
                        retObj.send(400, null);
                    }
                } else{
                    Boolean success = saveJpegExternal(pages, fileName, overWrite);
                    if (success){
                        retObj.send(200, null);
                    } else {
                        retObj.send(400, null);
                    }
                }
            } catch (IllegalStateException ex) {
                retObj.send(500, null);
            }



        }


    }
    /**
     * Returns false as soon as one page name is refused, leaving earlier pages written: with three
     * pages and only fileName(1).jpg present, page 0 is saved as fileName.jpg and the method stops
     * at page 1. An empty list skips the loop and returns true.
     */
    private boolean saveJpegExternal(ArrayList<Uri> pages, String fileName, boolean overWrite) {
        int index = 0;
        if(pages.size() != 1){
            for(Uri filePath: pages){
                Boolean FileExist = saveToGallery(filePath, fileName, index++,overWrite);
                if(FileExist){
                    return false;
                }
            }
        } else {
            // A single page gets index 0 and is saved without a number suffix.
            Boolean FileExist = saveToGallery(pages.get(0), fileName, index++,overWrite);
            if(FileExist){
                return false;
            }
        }
        return true;
    }
    /**
     * Turns savePdfSdcard's already-exists flag into a success flag.
     */
    private boolean savePdfExternal(ArrayList<Uri> pages,String fileName, Boolean overWrite) {
        Boolean FileExist;
        if(overWrite){
            FileExist = savePdfSdcard(pages, fileName, overWrite);
        } else {
            FileExist = savePdfSdcard(pages, fileName, overWrite);
        }
        if(FileExist){ return false;};
        return true;
    }
    /**
     * Copy an image into the saved files directory
     *
     * @return true if the file already exists and is not overwritten, otherwise false.
     */
    public static Boolean saveToGallery(Uri uri, String fileName, int index, boolean overWrite) {
        FileChannel inFile = null;
        FileChannel outFile = null;


        // mkdirs changes nothing when the directory already exists.
        File dir = new File(CSAppStrings.CSPRINTIJINNI_APP_SAVED_FILE_PATH);
        dir.mkdirs();
        File file;
        // Page names are fileName.jpg for index 0, then fileName(1).jpg, fileName(2).jpg and so
        // on.
        if (index == 0) {
            file = new File(dir, fileName + ".jpg");
        } else {
            file = new File(dir, fileName + "(" + index + ")" + ".jpg");
        }
        if (file.exists() && !overWrite ) {
            return true;
        }
        try {
            inFile = new FileInputStream(new File(uri.getPath())).getChannel();
            outFile = new FileOutputStream(file).getChannel();
            inFile.transferTo(0, inFile.size(), outFile);

        } catch (Exception ex) {
            // Wrapping the failure lets onHandleIntent report it as 500.
            throw new IllegalStateException(ex);
        } finally {
            if (inFile != null) {
                try {
                    inFile.close();
                } catch (Exception ex) {
                    return false;
                }
            }
            if (outFile != null) {
                try {
                    outFile.close();
                } catch (Exception ex) {
                    return false;
                }
            }

        }

        return false;
    }

    /**
     * Create a PDF from the pages and copy it into the saved files directory
     *
     * @return true if the file already exists and is not overwritten, otherwise false.
     */
    public boolean savePdfSdcard(ArrayList<Uri> pages,String fileName, Boolean overWrite) {
        FileChannel inFile = null;
        FileChannel outFile = null;
        Uri pdfpath;
        File dir = new File(CSAppStrings.CSPRINTIJINNI_APP_SAVED_FILE_PATH);
        dir.mkdirs();

        // All pages go into one file named fileName.pdf.
        File file = new File(dir, fileName + ".pdf");
        if (file.exists()&& !overWrite) {
            return true;
        }
        try {
            // The PDF is built only after the existence check, so a refused save does no PDF work;
            // the built file is then copied into the target.
            pdfpath = FileUtils.createPDF(pages, getApplicationContext());
            inFile = new FileInputStream(new File(pdfpath.getPath())).getChannel();
            outFile = new FileOutputStream(file).getChannel();
            inFile.transferTo(0, inFile.size(), outFile);

        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        } finally {
            if (inFile != null) {
                try {
                    inFile.close();
                } catch (Exception ex) {
                    return false;
                }
            }
            if (outFile != null) {
                try {
                    outFile.close();
                } catch (Exception ex) {
                    return false;
                }
            }

        }
        return false;
    }
}
