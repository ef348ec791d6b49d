package com.pi.sdk.print.common.exception;

/**
 * @CSBadPrinterException would be thrown if the printer creation fails.
 */
public class CSBadPrinterException extends CSBBSDKPrintException {
	/**
     * Constructs an instance with the specified detail message.
     * @param _message the detail message.
     */
    public CSBadPrinterException(String _message) {
        // The message becomes "BadPrinter : " followed by the caller's text.
        super("BadPrinter : " + _message);
    }
    /**
     * Constructs with no detail message.
     */
    public CSBadPrinterException() {
    }
}
