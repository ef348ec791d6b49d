/*
 * Static helpers for scanned image files: saveImage writes a bitmap as a full-quality JPEG, named
 * by the current timestamp, into PiSavedFiles under the app's internal files directory and returns
 * its file URI, while deleteImage removes the file behind a URI and prints whether that worked.
 */
package com.pi.app.print;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

	private static String TAG = ApplicationInfo.getApplicationName();

    public static void deleteImage(Uri fileUri){
        File imgFile = new File(fileUri.getPath());
        // A file that does not exist is skipped with no output.
        if ( imgFile.exists() ) {
            if(imgFile.delete()){
                System.out.println("file Deleted :" + fileUri.getPath());
            }else{
                System.out.println("file not Deleted :" + fileUri.getPath());
            }
        }
    }

    public static Uri saveImage(Bitmap bmp) {

		Log.d(TAG, "saveImage");

		/* Save captured image file */
		String filename = "ScannedImage_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		File filepath = ApplicationInfo.getApplicationContext().getFilesDir();
		File dir = new File(filepath.getAbsolutePath() + "/PiSavedFiles/");
		dir.mkdirs();
		// There is no suffix loop here, so two saves within the same second use the same name and
		// the second replaces the first.
		File file = new File(dir, filename + ".jpg");
		try {
			OutputStream output = new FileOutputStream(file);
			try {
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
				output.flush();
			} finally {
				// Closing in finally releases the stream even when compress throws.
				output.close();
			}
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}

		Uri fileUri = Uri.fromFile(file);
		Log.d(TAG,"saveImage - file path uri: "+ fileUri.toString());

		return fileUri;
	}
}
