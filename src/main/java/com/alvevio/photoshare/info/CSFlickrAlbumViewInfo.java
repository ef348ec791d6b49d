/*
 * Mutable holder for one photo shown in a Flickr photoset view: its id, title, thumbnail URL and
 * original-size URL, set and read through plain accessors.
 */
package com.alvevio.photoshare.info;

public class CSFlickrAlbumViewInfo
{
	private String photoId;
	private String photoName;
	private String photoTumbnailUrl;
	private String photoOrigUrl;
	
	public String getPhotoName() {
		return photoName;
	}
	/**
	 * Stores the photo's title; getPhotoName returns the same value.
	 */
	public void setPhotoName(String title) {
		this.photoName = title;
	}
	public String getPhotoTumbnailUrl() {
		return photoTumbnailUrl;
	}
	public void setPhotoTumbnailUrl(String photoTumbnailUrl) {
		this.photoTumbnailUrl = photoTumbnailUrl;
	}
	public String getPhotoId() {
		return photoId;
	}
	public void setPhotoId(String photoid) {
		this.photoId = photoid;
	}
	
	public String getPhotoOrigUrl() {
		return photoOrigUrl;
	}
	public void setPhotoOrigUrl(String photoorigurl) {
		this.photoOrigUrl = photoorigurl;
	}
}
