package com.pi.sdk.print.common.exception;

/**
 * @CSImageReadException would be thrown if the Image read fails  (either null or else).
 */
public class CSImageReadException extends CSBBSDKPrintException {
	/**
     * Constructs with no detail message.
     */
    public CSImageReadException() {
    }
    /**
     * Constructs an instance with the specified detail message.
     * @param _message the detail message.
     */
    public CSImageReadException(String _message) {
        // This shares the "BadOperation : " prefix with CSBadOperationException, so tell the two
        // apart by type.
        super("BadOperation : " + _message);
    }
}
