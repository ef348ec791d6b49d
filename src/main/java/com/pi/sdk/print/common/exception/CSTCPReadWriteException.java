package com.pi.sdk.print.common.exception;

/**
 * @CSTCPReadWriteException would be thrown if there any exception occurs while  reading or writing into tcp connection
 *
 */
public class CSTCPReadWriteException extends CSReadWriteException {
	/**
     * Constructs with no detail message.
     */
    public CSTCPReadWriteException() {
    }
    /**
     * Constructs an instance with the specified detail message.
     * @param _message the detail message.
     */
    public CSTCPReadWriteException(String _message) {
        // This passes through CSReadWriteException, so the message starts with "Cannot Read/Write
        // into the connection:" and has no TCP marker.
        super(_message);
    }
}
