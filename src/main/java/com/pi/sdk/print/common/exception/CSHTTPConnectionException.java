package com.pi.sdk.print.common.exception;

/**
 * @CSHTTPConnectionException would be thrown if any default connection failure occurs.
 */
public class CSHTTPConnectionException extends CSConnectionException {
	/**
     * Constructs with no detail message.
     */
    public CSHTTPConnectionException() {
    }
    /**
     * Constructs an instance with the specified detail message.
     * @param _message the detail message.
     */
    public CSHTTPConnectionException(String _message) {
        // This passes through CSConnectionException, so the message starts with "ConnectionFailed
        // : " and has no HTTP marker.
        super(_message);
    }
}
