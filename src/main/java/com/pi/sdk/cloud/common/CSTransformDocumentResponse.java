package com.pi.sdk.cloud.common;

/**
 * Reply of TransformDocument: the number of pages and the size in bytes of each. The error code
 * stays 100 until the server answers, so a failed call is never read as success (0).
 */
public class CSTransformDocumentResponse {
	private int _errorCode = 100;
	private String _errorMessage;
	private int _numberOfPages;
	private int[] _sizeOfPages;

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

	public int getNumberOfPages() {
		return _numberOfPages;
	}

	public void setNumberOfPages(int numberOfPages) {
		_numberOfPages = numberOfPages;
	}

	public int[] getSizeOfPages() {
		return _sizeOfPages;
	}

	public void setSizeOfPages(int[] sizeOfPages) {
		_sizeOfPages = sizeOfPages;
	}
}
