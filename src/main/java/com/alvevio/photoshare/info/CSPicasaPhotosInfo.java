/*
 * Mutable holder for one Picasa photo: its id, name, thumbnail URL and original image URL, set and
 * read through accessors whose names differ slightly from the field names.
 */
package com.alvevio.photoshare.info;

public class CSPicasaPhotosInfo {

	/**
	 * Package-private fields, so other classes in this package can read them directly as well as
	 * through the accessors.
	 */
	String photoID, photoName; 
	String thumbnailUrl, originalUrl;
	int width, height;

	public void setOriginalImageUrl(String imagePath) {
		originalUrl = imagePath;
	}
	public String getOriginalImageUrl() {
		return originalUrl;
	}
	public void setPhotoId(String photoID) {
		this.photoID = photoID;
	}
	public String getPhotoId() {
		return photoID;
	}
	public void setPhotoName(String photoname) {
		photoName = photoname;
	}

	public String getPhotoName() {
		return photoName;
	}
	public void setThumnailImageUrl(String thumbnailImagePath) {
		thumbnailUrl = thumbnailImagePath;
	}

	public String getThumbnailImageUrl() {
		return thumbnailUrl;
	}
}
