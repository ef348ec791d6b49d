/*
 * Runnable that, when run, only builds a CSPrinterDetails for the stored host and keeps it in a
 * field.
 */
package com.pi.sdk.discovery;

public class CSSNMPDiscovery implements Runnable {
  
  
	CSPrinterDetails _printerDetails;
	
	private String _host;

	public CSSNMPDiscovery(String host) {
				
		_host = host;
		
	}

	@Override
	public void run() {
				
		_printerDetails = new CSPrinterDetails(_host);
		
	}
}
