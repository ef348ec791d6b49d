/*
 * Carries a search URL together with a list of CartModel entries; both stay null until their
 * setters run, and the list is kept by reference.
 */
package com.pi.app.cart;

import java.util.ArrayList;

public class AmazonSearchReturnModel {

	private String searchURL=null;
	private ArrayList<CartModel> deletedCartArray=null;
	
	public String getSearchURL() {
		return searchURL;
	}

	public void setSearchURL(String searchURL) {
		this.searchURL = searchURL;
	}

	public ArrayList<CartModel> getDeletedCartArray() {
		return deletedCartArray;
	}

	public void setDeletedCartArray(ArrayList<CartModel> deletedCartArray) {
		this.deletedCartArray = deletedCartArray;
	}

}
