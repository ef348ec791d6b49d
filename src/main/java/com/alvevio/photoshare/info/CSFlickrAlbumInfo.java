/*
 * Mutable holder for one Flickr photoset's id, name and size, filled through setters and read back
 * through getters.
 */
package com.alvevio.photoshare.info;

public class CSFlickrAlbumInfo {

	private String photosetId;  
	private String photosetName;
	/**
	 * Kept as a String, so callers must parse it before using it as a number.
	 */
	private String photosetSize;

	public String getPhotosetId() {
		return photosetId;
	}
	public void setPhotosetId(String photosetId) {
		this.photosetId = photosetId;
	}
	public String getPhotosetName() {
		return photosetName;
	}
	public void setPhotosetName(String photosetName) {
		this.photosetName = photosetName;
	}
	public String getPhotosetSize() {
		return photosetSize;
	}
	public void setPhotosetSize(String photosetSize) {
		this.photosetSize = photosetSize;
	}
}
