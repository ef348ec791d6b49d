package com.pi.sdk.cloud.common;

import com.pi.core.CSInAppPurchaseProductInfo;

import java.util.Vector;

/**
 * Reply of GetInAppPurchaseProductsV4. When the server gives no answer the error code stays 0 and
 * the product list null, so the products stored for the service are kept as they are.
 */
public class CSInAppPurchaseProductsResponse {
	private int _errorCode = 0;
	private String _errorMessage;
	private Vector<CSInAppPurchaseProductInfo> _csInAppPurchaseProductsInfoVector;

	public int getErrorCode() {
		return _errorCode;
	}

	public void setErrorCode(int errorCode) {
		_errorCode = errorCode;
	}

	public String getErrorMessage() {
		return _errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		_errorMessage = errorMessage;
	}

	public Vector<CSInAppPurchaseProductInfo> getCSInAppPurchaseProductsInfoVector() {
		return _csInAppPurchaseProductsInfoVector;
	}

	public void setCSInAppPurchaseProductsInfoVector(Vector<CSInAppPurchaseProductInfo> csInAppPurchaseProductsInfoVector) {
		_csInAppPurchaseProductsInfoVector = csInAppPurchaseProductsInfoVector;
	}
}
