/*
 * Serializable holder for a printer's serial number, model, toner levels and low-toner text,
 * together with a title, link, message, campaign id and generic-alert flag. Each field is read and
 * written through plain accessors with no checks.
 */
package com.pi.core;

import java.io.Serializable;

public class CSGCMInfo implements Serializable {

	private String serialNumber; // device serial number
	private String title;
	private String lowToner;	// Low toner message
	private int tonerCyan; // Cyan toner level
	private int tonerYellow; // Yellow toner level
	private int tonerBlack; // Black toner level
	private int tonerMagenta; // Magenta toner level

	private String model; // printer model
	private String link;

	private String message;
	private String campaignID;
	private boolean isGenericAlert;
	/**
	 * Fixed at 1, so serialized copies stay readable as long as the field layout remains
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Starts every string as empty and every toner level at 0, so the getters return non-null text
	 * unless a setter is given null. isGenericAlert keeps its default of false.
	 */
	public CSGCMInfo() {
		serialNumber = "";
		title = "";
		lowToner = "";
		tonerCyan = 0;
		tonerYellow = 0;
		tonerBlack = 0;
		tonerMagenta = 0;
		model = "";
		link = "";
		message = "";
		campaignID = "";
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLowToner() {
		return lowToner;
	}

	public void setLowToner(String lowToner) {
		this.lowToner = lowToner;
	}

	public int getTonerCyan() {
		return tonerCyan;
	}

	/**
	 * Stores the value as given with no range check; the other three toner setters work the same
	 * way.
	 */
	public void setTonerCyan(int tonerCyan) {
		this.tonerCyan = tonerCyan;
	}

	public int getTonerYellow() {
		return tonerYellow;
	}

	public void setTonerYellow(int tonerYellow) {
		this.tonerYellow = tonerYellow;
	}

	public int getTonerMagenta() {
		return tonerMagenta;
	}

	public void setTonerMagenta(int tonerMagenta) {
		this.tonerMagenta = tonerMagenta;
	}

	public int getTonerBlack() {
		return tonerBlack;
	}

	public void setTonerBlack(int tonerBlack) {
		this.tonerBlack = tonerBlack;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getCampaignID() {
		return campaignID;
	}
	
	public void setCampaignID(String campaignID) {
		this.campaignID = campaignID;
	}
	
	public boolean isGenericAlert() {
		return isGenericAlert;
	}

	public void setGenericAlert(boolean isGenericAlert) {
		this.isGenericAlert = isGenericAlert;
	}
}
