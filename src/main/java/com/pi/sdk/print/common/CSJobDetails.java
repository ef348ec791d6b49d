/*
 * Serializable holder for one print job's settings; its setters store values without checks, and
 * its getters return them unchanged. The two constructors start from different defaults. The
 * four-argument one sets only duplex, the media types and the JPEG component count, leaving scales
 * and page count at 0. The no-argument one sets both scales to 1.0 and the page and JPEG component
 * counts to Integer.MAX_VALUE.
 */
package com.pi.sdk.print.common;

import java.io.Serializable;

/**
 * 
 * Purpose -- Class for Getting Particular Job Details.
 * 
 */
public class CSJobDetails implements Serializable {

	/**
	 * Fixed stream version; deserialising data written with a different ID fails with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private int _pageOrientation = 0, _copies, _isDuplex,
			_totalNoOfPages;
	/**
	 * These are 1.0 after the no-argument constructor and 0 after the four-argument one.
	 */
	private float _scaleX, _scaleY;
	private int _dotsPerInch;
	private byte _quality;
	/**
	 * getPrinterType returns -1 until setPrinterType is called, under either constructor.
	 */
	private int _printerType = -1;
	private String _ipAddress = null;
	private int _mediaType, _mediaType_jpg, _jpegNumComponents;
	private String _printerModel;
	private String _ieee1248DeviceId;
	private String fileExtnType;

	/**
	 * This is the only place _mediaType_jpg is set, since there is no setter. The no-argument
	 * constructor leaves it 0.
	 */
	public CSJobDetails(int Duplex, int mediaType, int JpegNumComponent,
			int mediaType_jpg) {
		this._isDuplex = Duplex;
		this._jpegNumComponents = JpegNumComponent;
		this._mediaType = mediaType;
		this._mediaType_jpg = mediaType_jpg;
	}

	public CSJobDetails() {
		super();
		_scaleX = 1.0f;
		_scaleY = 1.0f;
		// These use Integer.MAX_VALUE only in this constructor; the other constructor leaves the
		// page count at 0.
		_totalNoOfPages = Integer.MAX_VALUE;
		_jpegNumComponents = Integer.MAX_VALUE;
	}

	public int getMediaTypeJpg() {
		return _mediaType_jpg;
	}

	public int getPageOrientation() {
		return _pageOrientation;
	}

	public void setPageOrientation(int i) {
		this._pageOrientation = i;
	}

	/**
	 * @return the _dotsPerInch
	 */
	public int getDotsPerInch() {
		return _dotsPerInch;
	}

	/**
	 * @param dotsPerInch
	 *            the _dotsPerInch to set
	 */
	public void setDotsPerInch(int dotsPerInch) {
		this._dotsPerInch = dotsPerInch;
	}

	/**
	 * @return the _quality
	 */
	public byte getQuality() {
		return _quality;
	}

	/**
	 * @param quality
	 *            the _quality to set
	 */
	public void setQuality(byte quality) {
		this._quality = quality;
	}

	/**
	 * @return the _copies
	 */
	public int getCopies() {
		return _copies;
	}

	/**
	 * @param copies
	 *            the _copies to set
	 */
	public void setCopies(int copies) {
		this._copies = copies;
	}

	/**
	 * @return the _isDuplex
	 */
	public int getDuplex() {
		return _isDuplex;
	}

	/**
	 * @param duplex
	 *            the _isDuplex to set
	 */
	public void setDuplex(int duplex) {
		this._isDuplex = duplex;
	}

	/**
	 * @return the _totalNoOfPages
	 */
	public int getTotalNoPages() {
		return _totalNoOfPages;
	}

	/**
	 * @param totalNoOfPages
	 *            the _totalNoOfPages to set
	 */
	public void setTotalNoPages(int totalNoOfPages) {
		this._totalNoOfPages = totalNoOfPages;
	}

	public void setPrinterType(int printerType) {
		this._printerType = printerType;
	}

	public int getPrinterType() {
		return _printerType;
	}
	
	

	public void setIpAddress(String _ipAddress) {
		this._ipAddress = _ipAddress;
	}

	public String getIpAddress() {
		return _ipAddress;
	}
	
	
	public void setMediaType(int mediaType) {
		this._mediaType = mediaType;
	}

	public int getMediaType() {
		return _mediaType;
	}
	
	
	public void setScaleX(float scaleX) {
		this._scaleX = scaleX;
	}

	public float getScaleX() {
		return _scaleX;
	}
	
	
	public void setScaleY(float scaleY) {
		this._scaleY = scaleY;
	}

	public float getScaleY() {
		return _scaleY;
	}
	
	public void setPrinterModel(String printerModel) {
		this._printerModel = printerModel;
	}

	public String getPrinterModel() {
		return _printerModel;
	}
	
	public int getJpegNumComponents() {
		return _jpegNumComponents;
	}

	public void setJpegNumComponents(int jpegNumComponents) {
		this._jpegNumComponents = jpegNumComponents;
	}
	
	public String getIEEE1248DeviceId() {
		return _ieee1248DeviceId;
	}

	public void setIEEE1248DeviceId(String ieee1248DeviceId) {
		this._ieee1248DeviceId = ieee1248DeviceId;
	}
	
	public void setFileExtentionType(String fileExtnType) {
		this.fileExtnType = fileExtnType;
	}

	public String getFileExtentionType() {
		return fileExtnType;
	}


}
