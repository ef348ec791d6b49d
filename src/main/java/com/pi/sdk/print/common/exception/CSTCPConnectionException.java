package com.pi.sdk.print.common.exception;

/**
 * @CSTCPConnectionException would be thrown if there the tcp connection failed
 *
 */
public class CSTCPConnectionException extends CSConnectionException {
	/**
     * Constructs with no detail message.
     */
    public CSTCPConnectionException() {
    }
    /**
     * Constructs an instance with the specified detail message.
     * @param _message the detail message.
     */
    public CSTCPConnectionException(String _message) {
        // This passes through CSConnectionException, so the message starts with "ConnectionFailed
        // : " and has no TCP marker.
        super(_message);
    }
}
