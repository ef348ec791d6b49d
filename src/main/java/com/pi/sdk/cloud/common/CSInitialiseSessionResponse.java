package com.pi.sdk.cloud.common;

/**
 * Reply of InitialiseSessionV3. The error code stays 100 until the server answers, so a failed
 * call is never read as success (0).
 */
public class CSInitialiseSessionResponse {
	private int _errorCode = 100;
	private String _errorMessage;
	private String _jobID;
	private String _nounce;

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

	public String getNounce() {
		return _nounce;
	}

	public void setNounce(String nounce) {
		_nounce = nounce;
	}
}
