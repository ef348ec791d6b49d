/*
 * Holds one printer model's Amazon links: a direct link and a search link for each of cyan,
 * magenta, yellow, black and the tri-colour cartridge. Every field starts as an empty string, so
 * getters return "" until a setter runs, and setters accept any value, null included.
 * AmazonLinksManager fills either the direct links or the search links, depending on which query
 * built the object, and leaves the other group at its defaults.
 */
package com.pi.app.cart;

public class AmazonLinksModel {
	
	/**
	 * Key matched against the Model column of AmazonLinksTable.
	 */
	private String model="";
	private String cyanLink="";
	private String magentaLink="";
	private String yellowLink="";
    private String blackLink="";
    private String tricolorLink="";
    
    /**
     * updateLocalDB fills these when a colour's IsAsinAvailable is "false", and fills the direct
     * links above when it is "true".
     */
    private String cyanSearchLink="";
    private String magentaSearchLink="";
    private String yellowSearchLink="";
    private String blackSearchLink="";
    private String tricolorSearchLink="";
    
	
	/**
	 * Assigns the same empty defaults that the field initialisers already set.
	 */
	public AmazonLinksModel()
	{
		model="";
		cyanLink="";
		magentaLink="";
		yellowLink="";
		blackLink="";
		tricolorLink="";
		cyanSearchLink="";
		yellowSearchLink="";
		blackSearchLink="";
		tricolorSearchLink="";
	}


	public String getModel() {
		return model;
	}


	public void setModel(String model) {
		this.model = model;
	}


	public String getCyanLink() {
		return cyanLink;
	}


	public void setCyanLink(String cyanLink) {
		this.cyanLink = cyanLink;
	}


	public String getMagentaLink() {
		return magentaLink;
	}


	public void setMagentaLink(String magentaLink) {
		this.magentaLink = magentaLink;
	}


	public String getYellowLink() {
		return yellowLink;
	}


	public void setYellowLink(String yellowLink) {
		this.yellowLink = yellowLink;
	}


	public String getBlackLink() {
		return blackLink;
	}


	public void setBlackLink(String blackLink) {
		this.blackLink = blackLink;
	}


	public String getTricolorLink() {
		return tricolorLink;
	}


	public void setTricolorLink(String tricolorLink) {
		this.tricolorLink = tricolorLink;
	}


	public String getCyanSearchLink() {
		return cyanSearchLink;
	}


	public void setCyanSearchLink(String cyanSearchLink) {
		this.cyanSearchLink = cyanSearchLink;
	}


	public String getMagentaSearchLink() {
		return magentaSearchLink;
	}


	public void setMagentaSearchLink(String magentaSearchLink) {
		this.magentaSearchLink = magentaSearchLink;
	}


	public String getYellowSearchLink() {
		return yellowSearchLink;
	}


	public void setYellowSearchLink(String yellowSearchLink) {
		this.yellowSearchLink = yellowSearchLink;
	}


	public String getBlackSearchLink() {
		return blackSearchLink;
	}


	public void setBlackSearchLink(String blackSearchLink) {
		this.blackSearchLink = blackSearchLink;
	}


	public String getTricolorSearchLink() {
		return tricolorSearchLink;
	}


	public void setTricolorSearchLink(String tricolorSearchLink) {
		this.tricolorSearchLink = tricolorSearchLink;
	}



}
