package com.pi.sdk.print.common.exception;

/**
 * @CSConnectionException would be thrown if any default connection failure occurs.
 */
public class CSConnectionException extends CSBBSDKPrintException {
	/**
     * Constructs with no detail message.
     */
    public CSConnectionException() {
    }
    /**
     * Constructs an instance with the specified detail message.
     * @param _message the detail message.
     */
    public CSConnectionException(String _message) {
        // The message becomes "ConnectionFailed : " followed by the caller's text, including for
        // the HTTP and TCP subclasses.
        super("ConnectionFailed : " + _message);
    }
}
