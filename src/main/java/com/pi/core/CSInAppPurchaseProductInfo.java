/*
 * Holds one purchasable product's days, price, id, description and a selection flag; equalTo
 * compares products by id alone.
 */
package com.pi.core;

import java.io.Serializable;

public class CSInAppPurchaseProductInfo implements Serializable{
	private String _days;
	private String _price;
	private static final long serialVersionUID = 1L;
	private boolean isSelected = false;
	private String _productID;
	private String _productDescription;
	public CSInAppPurchaseProductInfo() {
		_days = "";
		_price = "";
	}
	
	/**
	 * Leaves the product id and description null until they are set.
	 */
	public CSInAppPurchaseProductInfo(String Days, String Price) {
		_days = Days;
		_price = Price;
	}
	
	public String getDays() {
		return _days;
	}
	
	public String getPrice() {
		return _price;
	}
	
	/**
	 * Returns the value just stored, since the assignment expression yields it; setPrice does the
	 * same.
	 */
	public String setDays(String sname) {
		return _days = sname;
	}
	
	public String setPrice(String svalue) {
		return _price = svalue;
	}
	
	public boolean getIsSelected() {
		return isSelected;
	}
	
	public void setIsSelected(boolean flag) {
		isSelected = flag;
	}
	
	public String getProductID() {
		return _productID;
	}
	
	public void setProductID(String productID) {
		_productID = productID;
	}
	
	public String getProductDescription() {
		return _productDescription;
	}
	
	public void setProductDescription(String productDescription)
	{
		_productDescription = productDescription;
	}
	
	/**
	 * The argument's id must be non-null, because equals is called on it. If this object's id is
	 * null, the result is false. Days, price and the selection flag are ignored.
	 */
	public boolean equalTo(CSInAppPurchaseProductInfo csInAppPurchaseProductInfo) {
		return csInAppPurchaseProductInfo.getProductID().equals(_productID);
	}
}
