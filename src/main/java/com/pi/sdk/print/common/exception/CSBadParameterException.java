package com.pi.sdk.print.common.exception;

/**
 * @CSBadParameterException would be thrown if the paramaeter specified for command in Invalid.
 */
public class CSBadParameterException extends CSBBSDKPrintException {
	/**
     * Constructs with no detail message.
     */
    public CSBadParameterException() {
    }
    /**
     * Constructs an instance with the specified detail message.
     * @param _message the detail message.
     */
    public CSBadParameterException(String _message) {
        // The message becomes "BadParameter : " followed by the caller's text.
        super("BadParameter : " + _message);
    }
}
