/*
 * Serializable holder for one Google+ album: its name plus two string lists of thumbnail and
 * full-image paths. ArrayList and String are themselves serializable, so a whole instance can go
 * through Java serialization.
 */
package com.alvevio.photoshare.info;

import java.io.Serializable;
import java.util.ArrayList;

public class CSGPlusAlbumPhotoInfo implements Serializable {

	private String gPlusAlbumName;
	/**
	 * Despite the Map suffix, both fields are lists of path strings.
	 */
	private ArrayList<String> gPlusThumnailPathMap;
	private ArrayList<String> gPlusFullImagePathMap;

	public String getgPlusAlbumName() {
		return gPlusAlbumName;
	}

	public void setgPlusAlbumName(String gPlusAlbumName) {
		this.gPlusAlbumName = gPlusAlbumName;
	}

	public ArrayList<String> getgPlusThumnailPathMap() {
		return gPlusThumnailPathMap;
	}

	/**
	 * Stores the caller's list by reference, so later changes to that list show through the
	 * getter.
	 */
	public void setgPlusThumnailPathMap(ArrayList<String> gPlusThumnailPath) {
		this.gPlusThumnailPathMap = gPlusThumnailPath;
	}

	public ArrayList<String> getgPlusFullImagePathMap() {
		return gPlusFullImagePathMap;
	}

	public void setgPlusFullImagePathMap(ArrayList<String> gPlusFullImagePath) {
		this.gPlusFullImagePathMap = gPlusFullImagePath;
	}

}
