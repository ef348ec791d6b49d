/*
 * Progress shared by discovery workers and the polling service: completion flag, error code, found
 * printers.
 */
package com.pi.sdk.discovery;

import com.pi.core.CSPrinterInfo;

import java.util.Vector;

public class CSDiscoveryStatus 
{

	public boolean _completed = false;
	public int _errorCode = 0;
	public Vector<CSPrinterInfo>	_csPrinterInfoVector = new Vector<CSPrinterInfo>();
	
	
}
