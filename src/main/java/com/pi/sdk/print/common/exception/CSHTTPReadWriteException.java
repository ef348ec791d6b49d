package com.pi.sdk.print.common.exception;

/**
 * @CSHTTPReadWriteException would be thrown if any error occurs while reading or  writing into connection
 *
 */
public class CSHTTPReadWriteException extends CSReadWriteException {
	/**
     * Constructs with no detail message.
     */
    public CSHTTPReadWriteException() {
    }
    /**
     * Constructs an instance with the specified detail message.
     * @param _message the detail message.
     */
    public CSHTTPReadWriteException(String _message) {
        // This passes through CSReadWriteException, so the message starts with "Cannot Read/Write
        // into the connection:" and has no HTTP marker.
        super(_message);
    }
}
