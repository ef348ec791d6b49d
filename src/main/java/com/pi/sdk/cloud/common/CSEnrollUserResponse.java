package com.pi.sdk.cloud.common;

/**
 * Reply of EnrollUserV4. The error code stays 100 until the server answers, so a failed call is
 * never read as success (0).
 */
public class CSEnrollUserResponse {
	private int _errorCode = 100;
	private String _errorMessage;
	private String _registerCode;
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

	public String getRegisterCode() {
		return _registerCode;
	}

	public void setRegisterCode(String registerCode) {
		_registerCode = registerCode;
	}

	public String getJobID() {
		return _jobID;
	}

	public void setJobID(String jobID) {
		_jobID = jobID;
	}
}
