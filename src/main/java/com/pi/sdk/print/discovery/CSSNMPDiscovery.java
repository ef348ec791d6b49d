/*
 * Runs getPrinterInfo for one host on a pool or thread; the returned info is not stored.
 */
package com.pi.sdk.print.discovery;

public class CSSNMPDiscovery implements Runnable {
	private String _host;
	CSPrinterDetails _printerDetails;
	
	public CSSNMPDiscovery(String host)
	{
		_host = host;
	}
	
	public void run() {
	  _printerDetails = new CSPrinterDetails(_host);
	  _printerDetails.getPrinterInfo();
	}
}
