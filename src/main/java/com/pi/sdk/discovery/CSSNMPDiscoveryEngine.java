/*
 * Runs one CSDiscoverDevice task per address on a fixed-size pool, all reporting into one shared
 * CSDiscoveryStatus. shutDownNow needs run to have created the executor first. A timeout or
 * interrupt sets error code 1, and the status is then marked completed.
 */
package com.pi.sdk.discovery;

import android.content.Context;

import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class CSSNMPDiscoveryEngine implements Runnable {

	private Vector<String> _IPAddressVector;
	private int _numPoolThreads = 25;
	private int _timeOut = 10; // Seconds
	public CSDiscoveryStatus _csDiscoveryStatus;
	private ExecutorService _executorService;
	private Context _context;

	public CSSNMPDiscoveryEngine(Context context,
			Vector<String> IPAddressVector, int numPoolThreads, int timeOut) {

		this._IPAddressVector = IPAddressVector;
		this._numPoolThreads = numPoolThreads;
		this._timeOut = timeOut;
		this._context = context;
		_csDiscoveryStatus = new CSDiscoveryStatus();

	}

	/**
	 * Interrupts running tasks and drops any that have not yet started.
	 */
	public void shutDownNow() {
		_executorService.shutdownNow();
	}

	@Override
	public void run() {

		_executorService = Executors.newFixedThreadPool(_numPoolThreads);

		for (int noOfIP = 0; noOfIP < _IPAddressVector.size(); noOfIP++) {

			_executorService.execute(new CSDiscoverDevice(_context,
					_IPAddressVector.elementAt(noOfIP), _csDiscoveryStatus));
		}
		// Stops new submissions while letting queued tasks finish, so awaitTermination below can
		// wait for them all.
		_executorService.shutdown();

		try {

			if (!_executorService.awaitTermination(_timeOut, TimeUnit.SECONDS)) {
				_csDiscoveryStatus._errorCode = 1;
			}

		} catch (InterruptedException e) {
			_csDiscoveryStatus._errorCode = 1;
		}

		// Set even after a timeout, so readers must also check _errorCode.
		_csDiscoveryStatus._completed = true;
		if (CSPrinterDetails._csEpsonNativeWrapper != null)
			CSPrinterDetails._csEpsonNativeWrapper = null;
	}
}
