package com.pi.sdk.print.common.exception;

/**
 * @CSReadWriteException is a base exceptionclass for reading or 
 * writing into connection
 *
 */
public class CSReadWriteException extends CSBBSDKPrintException{
	/**
     * Constructs with no detail message.
     */
    public CSReadWriteException() {
    }
    /**
     * Constructs an instance with the specified detail message.
     * @param _message the detail message.
     */
    public CSReadWriteException(String _message) {
        // The caller's text follows the colon directly, and the HTTP and TCP subclasses inherit
        // this prefix.
        super("Cannot Read/Write into the connection:" + _message);
    }
}
