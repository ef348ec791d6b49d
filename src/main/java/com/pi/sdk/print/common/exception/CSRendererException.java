package com.pi.sdk.print.common.exception;

/**
 * @CSRendererException would be thrown if there the jpeg rendering is null
 *
 */
public class CSRendererException extends CSBBSDKPrintException {
	/**
     * Constructs with no detail message.
     */
    public CSRendererException() {
    }
    /**
     * Constructs an instance with the specified detail message.
     * @param _message the detail message.
     */
    public CSRendererException(String _message) {
        // The caller's text is appended directly after "renderer" with no separator.
        super("Exception in renderer" + _message);
    }
}
