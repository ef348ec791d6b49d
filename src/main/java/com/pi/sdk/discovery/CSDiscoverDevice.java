/*
 * Runnable that asks one IP address for printer info and appends any result to the status vector
 * shared with other runners.
 */
package com.pi.sdk.discovery;

import android.content.Context;

import com.pi.core.CSPrinterInfo;

public class CSDiscoverDevice implements Runnable {

	private CSPrinterDetails _csPrinterDetails = null;
	private String _printerIP = null;
	private CSDiscoveryStatus _csDiscoveryStatus = null;
	private Context _context;

	public CSDiscoverDevice(Context context, String ipaddress,
			CSDiscoveryStatus status) {
		_printerIP = ipaddress;
		_csDiscoveryStatus = status;
		_context = context;

	}

	public void run() {
		
		_csPrinterDetails = new CSPrinterDetails(_printerIP);
		CSPrinterInfo info = _csPrinterDetails.getPrinterInfo(_context);
		// Null results are skipped, so the vector holds only real entries, and because Vector.add
		// is synchronized several runners can add at once.
		if (info != null)
			this._csDiscoveryStatus._csPrinterInfoVector.add(info);

	}
}
