/*
 * Shared result of one subnet scan: found printers, a completion flag, and error code 1 after a
 * timeout or interruption.
 */
package com.pi.sdk.print.discovery;

import com.pi.core.CSPrinterInfo;

import java.util.Vector;

public class CSDiscoveryStatus {
	public boolean _completed = false;
	public int _errorCode = 0;
	public Vector<CSPrinterInfo> _csPrinterInfoVector = new Vector<CSPrinterInfo>();
}
