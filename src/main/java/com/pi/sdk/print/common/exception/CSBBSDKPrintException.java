package com.pi.sdk.print.common.exception;

/**
 *
 * @CSBBSDKPrintException is a base exception class for Blackberry-PrintSDK.
 */
public class CSBBSDKPrintException extends Exception {
	/**
     * Constructs with no detail message.
     */
    public CSBBSDKPrintException() {
    }
    /**
     * Constructs an instance with the specified detail message.
     * @param _message the detail message.
     */
    public CSBBSDKPrintException(String _message) {
        // The message is kept unchanged; subclasses add their own prefix before it reaches here.
        super(_message);
    }
}
