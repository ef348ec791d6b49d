/*
 * Stores images as files whose name is the image URL with every ":" and "/" removed. The album
 * methods place these files under filePath + albumName + "/"; the other methods take the directory
 * as a parameter. downloadImage copies the URL's bytes into the file. Other methods check for the
 * file, give its path, decode it, scale it or delete it. A static counter, shared by every call,
 * limits how many times an empty download is retried.
 */
package com.alvevio.photoshare.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alvevio.photoshare.utils.CSLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class CSPhotoCache {

	/**
	 * Shared by all albums and URLs, and nothing in this class resets it, so across the process at
	 * most three retries happen in cacheThumanailPhoto (count 0, 1 and 2 pass the check).
	 */
	private static int count = 0;

	/*
	 * get bitmap in case the cached file exists otherwise returns null
	 */
	public static Bitmap GetCachedPhoto(String url, String albumName,
			String filePath) throws MalformedURLException, IOException,
			InterruptedException {

		String filename = url.replaceAll(":", "").replace("/", "");
		Bitmap bitmap = null;

		// filePath is joined by plain concatenation, so it must end with a separator. For example,
		// "/cache/" + "Trip" + "/" + name gives a path inside the Trip folder.
		String photofilepath = filePath + albumName + "/" + filename;

		File photo_cache_file = new File(photofilepath);
		if (photo_cache_file.exists()) {

			// BitmapFactory returns null if the file cannot be decoded, so an existing but corrupt
			// file also gives null.
			bitmap = BitmapFactory.decodeFile(photo_cache_file
					.getAbsolutePath());

		}
		return bitmap;
	}

	/*
	 * download image to cache file if missing or empty ...
	 */
	public static boolean cacheThumanailPhoto(String albumName, String url,
			String filePath) throws MalformedURLException, IOException,
			InterruptedException {

		String filename = url.replaceAll(":", "").replace("/", "");
		String downloadpath = filePath + albumName + "/";
		String photofilepath = filePath + albumName + "/" + filename;

		File photo_cache_file = new File(photofilepath);
		// downloadImage builds new File(downloadpath, filename), which resolves to the same path
		// as photofilepath, so this download fills the file checked here.
		if (!photo_cache_file.exists()) {
			CSLogger.log(" I MMMMMMMMMMMMMMMM not there ");
			downloadImage(url, downloadpath);
		}

		CSLogger.log(" photo_cache_file length aaaaaaaaaaaaaaaaaaaaaaa : "
				+ photo_cache_file.length());
		// File.length() is 0 both for an empty file and for a missing one, so a download that
		// failed and deleted its partial file is also retried. Example: first failure, count 0,
		// one more download, count becomes 1.
		if (photo_cache_file.length() == 0 && count <= 2) {
			count++;
			CSLogger.log(" I MMMMMMMMMMMMMMMM not there downloading again ");
			downloadImage(url, downloadpath);

		}
		// Returns whether the file exists, not whether it holds data, so an empty file still gives
		// true.
		return photo_cache_file.exists();
	}

	/**
	 * is image in Cache
	 */
	public static boolean isImageCached(String url, String downloadpath) {

		String filename = url.replaceAll(":", "").replace("/", "");
		// new File(dir, name) adds the separator itself, so unlike the album-based methods,
		// downloadpath here need not end with "/".
		File downloadimageFile = new File(downloadpath, filename);
		return downloadimageFile.exists();

	}

	/**
	 * get image path in Cache
	 */
	public static String getImageCachedpath(String url, String downloadpath) {

		String filename = url.replaceAll(":", "").replace("/", "");
		File downloadimageFile = new File(downloadpath, filename);
		return downloadimageFile.getPath();

	}

	/**
	 * delete getImageCache
	 */
	public static void deleteImageCache(String url, String downloadpath) {

		String filename = url.replaceAll(":", "").replace("/", "");
		File downloadimageFile = new File(downloadpath, filename);
		if (downloadimageFile.exists()) {
			CSLogger.log(" deleteImageCache ");
			downloadimageFile.delete();

		}
	}

	/**
	 * download image to file store
	 * 
	 * @param url
	 * @param downloadpath
	 * @return path of the downloaded file, or "No Image"
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static String downloadImage(String url, String downloadpath)
			throws IOException, FileNotFoundException {
		CSLogger.log(" in download image ");
		String filename = url.replaceAll(":", "").replace("/", "");
		// An invalid URL throws MalformedURLException before any directory or file is created.
		URL urlSource = new URL(url);
		URLConnection urlConnection = urlSource.openConnection();

		File imagefilepath = new File(downloadpath);
		// If mkdirs cannot create the directory, the failure shows up later when FileOutputStream
		// throws FileNotFoundException.
		if (!imagefilepath.exists()) {
			try {
				imagefilepath.mkdirs();
			} catch (Exception e) {
				CSLogger.log("downloadImage Exception check  " + e.getMessage());
			}
		}

		InputStream inputstream = urlConnection.getInputStream();
		// "No Image" is returned only when getInputStream gives null. Connection errors are thrown
		// instead.
		if (inputstream != null) {
			File downloadimageFile = new File(downloadpath, filename);
			String path = downloadimageFile.getPath();
			CSLogger.log(" downloadimageFile : "
					+ downloadimageFile.getPath());
			FileOutputStream imgfile = null;
			try {
				imgfile = new FileOutputStream(downloadimageFile);
				byte buffer[] = new byte[1024];
				int legnth;

				// Copies in 1024-byte chunks until read returns -1 at end of stream.
				while ((legnth = inputstream.read(buffer)) != -1)
					imgfile.write(buffer, 0, legnth);
				CSLogger.log(" downloadimageFile end ");
				// Closing and then nulling imgfile marks success. The finally block therefore
				// deletes the partly written file only when writing or closing threw.
				imgfile.close();
				imgfile = null;
			} finally {
				if (imgfile != null) {
					try {
						imgfile.close();
					} catch (IOException e) {
					}
					downloadimageFile.delete();
				}
				// The input stream is closed on both the success path and the failure path.
				inputstream.close();
			}

			return path;
		}
		CSLogger.log(" downloadimageFile  No Image  ");
		return "No Image";
	}

	/**
	 * Decodes straight from the network without writing to the cache. The result is null when the
	 * data is not an image.
	 */
	public static Bitmap getBitmapFromURL(String url) throws IOException {

		URL imgurl = new URL(url);

		URLConnection conn = imgurl.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		BufferedInputStream bis = new BufferedInputStream(is);
		Bitmap bitmap = BitmapFactory.decodeStream(bis);
		bis.close();
		is.close();

		return bitmap;

	}

	public static File getFiletoSample(String url, String albumName,
			String filePath) {

		// Builds the same path as GetCachedPhoto but does not check that the file exists.
		String filename = url.replaceAll(":", "").replace("/", "");

		String photofilepath = filePath + albumName + "/" + filename;

		File photo_cache_file = new File(photofilepath);
		return photo_cache_file;
	}

	/**
	 * Decodes the full image and then scales it to 90x90 without keeping the aspect ratio. Returns
	 * null when the file is missing, unreadable or not an image, because those exceptions are
	 * caught and ignored.
	 */
	public static Bitmap getThumnailBitmapScale(File f) {
		Bitmap sbitmap = null;
		try {
			FileInputStream fis = new FileInputStream(f);
			try {
				Bitmap decoded = BitmapFactory.decodeStream(fis);
				if (decoded != null) {
					sbitmap = Bitmap.createScaledBitmap(decoded, 90, 90,
							false);
				}
			} finally {
				fis.close();
			}
		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		}
		return sbitmap;
	}

	/**
	 * Deletes contents depth-first before the directory itself, since a directory must be empty
	 * before it can be deleted. The return value is the result of the final delete, so it is false
	 * when nothing existed.
	 */
	public static boolean deleteCache(File filename)
			throws FileNotFoundException {

		if (filename.exists()) {
			CSLogger.log("deleteCache filename " + filename);
			File[] files = filename.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteCache(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		return (filename.delete());

	}
}
