package com.selveren.documentscanlib;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Class that provides file i/o for saving scanned image pages
 */
public class FileUtils {

    /**
     * Creates a pdf document from the image files stored in urilist
     *
     * @param imageUris the list of Uri's to the image files to be included in the PDF
     * @param mContext  application context
     * @return Uri of created file
     */
    public static Uri createPDF(ArrayList<Uri> imageUris, Context mContext) {
        // Pages are numbered from 1 over decoded images only. Undecodable files are skipped
        // without leaving a gap. An empty list still writes a PDF, with no pages.
        PdfDocument pdf = new PdfDocument();
        int pageno = 1;
        for (Uri uri : imageUris) {
            // Only the Uri path is used, read as a local file path, so only file Uris resolve.
            File temp = new File(uri.getPath());
            Bitmap bmp = BitmapFactory.decodeFile(temp.getAbsolutePath());
            if (bmp != null) {
                // if image decoded then add its content to the pdf
                addContentToPDF(pdf, bmp, pageno++);
                // Recycling right after drawing keeps only one page bitmap in memory at a time.
                bmp.recycle();
            }
        }

        // write pdf to file and close pdf
        Uri pdfpath = savePDF(pdf, mContext);
        // Closed only after writing; pages cannot be added after close.
        pdf.close();

        return pdfpath;
    }

    /**
     * Creates a pdf document from the image files stored in urilist
     *
     * @param imageUris the list of iamge pages to be included in the PDF
     * @param mContext  application context
     * @return Uri of created file
     */
    public static Uri createPDF(ScanImageArrayList imageUris, Context mContext) {
        ArrayList<Uri> uriList = imageUris.getList();
        return createPDF(uriList, mContext);
    }


    /**
     * Adds the bitmap to the PDF creating a new page
     *
     * @param pdf     the pdf doc holdeing the pages
     * @param bmp     image to add to pdf
     * @param pageNum page to insert image into
     * @return the same pdf document
     */
    private static PdfDocument addContentToPDF(PdfDocument pdf, Bitmap bmp, int pageNum) {
        final int DEFAULT_MARGIN = 10;
        // PdfDocument page sizes are in PostScript points (1/72 inch); 595 x 842 is A4 portrait.
        final int A4_PORTRAIT_W = 595;
        final int A4_PORTRAIT_H = 842;
        // new page size A4 in pixels
        PdfDocument.PageInfo pi = new PdfDocument.PageInfo
                .Builder(A4_PORTRAIT_W,
                A4_PORTRAIT_H,
                pageNum).create();
        // page size minus margins
        int printable_width = A4_PORTRAIT_W - DEFAULT_MARGIN * 2;
        int printable_height = A4_PORTRAIT_H - DEFAULT_MARGIN * 2;
        // start a page, and initialize canvas with a move to handle margins
        PdfDocument.Page page = pdf.startPage(pi);
        Canvas canvas = page.getCanvas();
        // Density 0 turns off density scaling, so one bitmap pixel maps to one point before the
        // matrix applies.
        canvas.setDensity(0);
        int imgWidth = bmp.getWidth();
        int imgHeight = bmp.getHeight();
        Matrix matrix = new Matrix();
        matrix.setTranslate(DEFAULT_MARGIN, DEFAULT_MARGIN);

        // Images are only shrunk, never enlarged. A 2480x3508 image gives xs 0.2319 and ys 0.2343;
        // the smaller factor keeps the aspect ratio and yields about 575x813.
        if (imgWidth > printable_width || imgHeight > printable_height) { // images are bigger than allowable page width
            // scale rate
            float xs = ((float) printable_width) / imgWidth;
            float ys = ((float) printable_height) / imgHeight;
            float minS = (xs < ys) ? xs : ys;
            // preScale runs before the translation, so the 10-point margin itself is not scaled.
            matrix.preScale(minS, minS);
        }

        canvas.setMatrix(matrix);
        canvas.drawBitmap(bmp, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        pdf.finishPage(page);

        return pdf;
    }

    /**
     * Store a pdf to the app's internal storage
     *
     * @param pdf      the pdf to store
     * @param mContext application context
     * @return Uri of created file
     */
    private static Uri savePDF(PdfDocument pdf, Context mContext) {

        // The name is unique only to the second; two saves within one second write the same file.
        String filetime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                .format(new Date());
        String filename = "DocumentScan_" + filetime;

        OutputStream outputStream = null;

        File filepath = mContext.getFilesDir();
        File dir = new File(filepath.getAbsolutePath()
                + "/DocumentScan/");
        dir.mkdirs();

        File file = new File(dir, filename + ".pdf");

        // On a write error null is returned; a partial file may be left behind.
        try {
            outputStream = new FileOutputStream(file);
            pdf.writeTo(outputStream);
            outputStream.flush();
        } catch (Exception e) {
            return null;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                }
            }
        }
        Uri fileUri = Uri.fromFile(file);
        return fileUri;

    }

    /**
     * Stores a list of iamge pages to media store
     *
     * @param imageUris
     * @param format
     * @param mContext
     * @return
     */
    public static ArrayList<Uri> saveToGallery(ScanImageArrayList imageUris, FileFormat format, Context mContext) {
        ArrayList<Uri> uriList = imageUris.getList();
        return saveToGallery(uriList, format, mContext);
    }

    /**
     * Stores a list of iamge pages to media store
     *
     * @param imageUris
     * @param format
     * @param mContext
     * @return
     */
    public static ArrayList<Uri> saveToGallery(ArrayList<Uri> imageUris, FileFormat format, Context mContext) {
        // Failed pages are left out, so indexes may not match the input. A null from the
        // single-file variant is added as is.
        ArrayList<Uri> storedList = new ArrayList<>();
        for (Uri uri : imageUris) {
            try {
                Uri stored = saveToGallery(uri, format, mContext);
                storedList.add(stored);
            } catch (Exception e) {
            }
        }

        return storedList;
    }

    /**
     * Saves an iamge file that is stored as local app data to the devics Media Store.
     * This provides the file to the Gallery with further metadata.
     *
     * @param tempUri  local app data file path
     * @param format   format file data is stored
     * @param mContext
     * @return the Uri to the stored file or null on failure.
     */
    public static Uri saveToGallery(Uri tempUri, FileFormat format, Context mContext) {
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;

        String srcPath = tempUri.getPath();
        // The copy keeps the source file name, so an existing file of that name in /DocumentScan/
        // is overwritten.
        String filename = srcPath.substring(srcPath.lastIndexOf("/") + 1);

        File filepath = Environment.getExternalStorageDirectory();
        File dir = new File(filepath.getAbsolutePath()
                + "/DocumentScan/");
        dir.mkdirs();
        try {
            FileInputStream inputStream = new FileInputStream(new File(tempUri.getPath()));
            inputChannel = inputStream.getChannel();
            FileOutputStream outputStream = new FileOutputStream(new File(dir, filename));
            outputChannel = outputStream.getChannel();
            // On a copy error null is returned and no media store entry is inserted.
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
        } catch (Exception e) {
            return null;
        } finally {
            if (inputChannel != null) {
                try {
                    inputChannel.close();
                } catch (Exception e) {
                }
            }
            if (outputChannel != null) {
                try {
                    outputChannel.close();
                } catch (Exception e) {
                }
            }
        }

        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        image.put(MediaStore.Images.Media.MIME_TYPE, format.getMimeType());
        // DATA points the gallery entry at the copied file, not at the app-private source.
        image.put(MediaStore.Images.Media.DATA, new File(dir, filename).getAbsolutePath());

        ContentResolver resolver = mContext.getApplicationContext().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        return uri;
    }

    /**
     * Saves a bitmap to local app data storage
     *
     * @param bmp
     * @param mContext
     * @return The stored file as Uri
     */
    public static Uri saveImage(Bitmap bmp, Context mContext) {
        String filetime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                .format(new Date());
        String filename = "DocumentScan_" + filetime;

        OutputStream outputStream = null;

        File filepath = mContext.getFilesDir();
        File dir = new File(filepath.getAbsolutePath()
                + "/DocumentScan/");
        dir.mkdirs();

        // Same one-second naming as savePDF. JPEG quality 100; on a compress error null is returned.
        File file = new File(dir, filename + ".jpg");

        try {
            outputStream = new FileOutputStream(file);
            if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                return null;
            }
            outputStream.flush();
        } catch (Exception e) {
            return null;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                }
            }
        }
        Uri fileUri = Uri.fromFile(file);
        return fileUri;
    }

    /**
     * Saves a Uri file from local app data storage to external storage at /DocumentScan/
     *
     * @param tempUri
     * @return a Uri to the saved External file
     */
    public static Uri saveExternal(Uri tempUri) {
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;

        String srcPath = tempUri.getPath();
        String filename = srcPath.substring(srcPath.lastIndexOf("/") + 1);

        File filepath = Environment.getExternalStorageDirectory();
        File dir = new File(filepath.getAbsolutePath()
                + "/DocumentScan/");
        dir.mkdirs();
        try {
            FileInputStream inputStream = new FileInputStream(new File(tempUri.getPath()));
            inputChannel = inputStream.getChannel();
            FileOutputStream outputStream = new FileOutputStream(new File(dir, filename));
            outputChannel = outputStream.getChannel();
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
        } catch (Exception e) {
            return null;
        } finally {
            if (inputChannel != null) {
                try {
                    inputChannel.close();
                } catch (Exception e) {
                }
            }
            if (outputChannel != null) {
                try {
                    outputChannel.close();
                } catch (Exception e) {
                }
            }
        }

        // Returned only when the copy succeeded.
        return Uri.fromFile(new File(dir, filename));
    }

    /**
     * Utility to delete a file from local storage (can be private or public)
     *
     * @param uri Uri of the file to be deleted
     * @return true if the file existed and was deleted
     */
    public static boolean delete(Uri uri) {
        boolean ret = false;
        File imgFile = new File(uri.getPath());
        // Also returns false when the file does not exist.
        if (imgFile.exists()) {
            ret = imgFile.delete();
        }
        return ret;
    }

}
