package com.pi.sdk.cloud.common;

/**
 * Result of opening a conversion session (InitialiseSessionV3 + StartSessionV4): 0 ok, 2
 * subscription warning, anything else an error. It stays 100 until a call sets it.
 */
public class CSCloudConnectionResponse {
	private int _errorCode = 100;
	private String _errorMessage;
	private String _jobID;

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

	public String getJobID() {
		return _jobID;
	}

	public void setJobID(String jobID) {
		_jobID = jobID;
	}
}
