/*
 * Probes one address as a pool task: run queries it through CSPrinterDetails and adds any non-null
 * CSPrinterInfo to the shared status.
 */
package com.pi.sdk.print.discovery;

import com.pi.core.CSPrinterInfo;

public class CSDiscoverDevice implements Runnable
{
	private String _printerIP = null;
	private CSPrinterDetails _csPrinterDetails;
	private CSDiscoveryStatus _csDiscoveryStatus = null;
	
	public CSDiscoverDevice(String ipaddress,CSDiscoveryStatus status)
	{
		_printerIP = ipaddress;
		_csDiscoveryStatus = status;
	}
    
    public void run() {
    	_csPrinterDetails = new CSPrinterDetails(_printerIP);
    	CSPrinterInfo info = _csPrinterDetails.getPrinterInfo();
    	if(info != null )
    	{
    		// Vector synchronizes add, so many pool threads can append here at once.
    		_csDiscoveryStatus._csPrinterInfoVector.add(info);
    	}
    }
}
