package com.pi.sdk.print.common.exception;

/**
 * @CSBadOperationException would be thrown if the operation is invalid.
 */
public class CSBadOperationException extends CSBBSDKPrintException {
	/**
     * Constructs with no detail message.
     */
    public CSBadOperationException() {
    }
    /**
     * Constructs an instance with the specified detail message.
     * @param _message the detail message.
     */
    public CSBadOperationException(String _message) {
        // The message becomes "BadOperation : " followed by the caller's text.
        super("BadOperation : " + _message);
    }
}
