/*
 * Scans the /24 subnet around a given address. run queues a CSDiscoverDevice probe on a fixed pool
 * for each host from .1 to .254, and every probe writes into one CSDiscoveryStatus. After shutdown
 * the run waits up to _timeOut seconds, setting error code 1 on a timeout or an interruption, and
 * then marks the status completed.
 */
package com.pi.sdk.print.discovery;

import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class CSSNMPDiscoveryEngine implements Runnable {
	/**
	 * The constructor overwrites these defaults; numThreads must be positive, or
	 * newFixedThreadPool throws.
	 */
	private int _numPoolThreads = 25;
	private String _deviceIPAddress;
	private ExecutorService _executorService;
	private int _timeOut = 10;
	public CSDiscoveryStatus _csDiscoveryStatus;

	public CSSNMPDiscoveryEngine(String ipAddress,int numThreads,int timeoutSeconds)
	{
		_deviceIPAddress = ipAddress;
		_numPoolThreads = numThreads;
		_timeOut = timeoutSeconds;
		_csDiscoveryStatus = new CSDiscoveryStatus();
	}
	
	public void run() {
		_executorService = Executors.newFixedThreadPool(_numPoolThreads);
		// Keeps everything up to and including the last dot, so A.B.C.37 gives A.B.C., and the
		// range becomes A.B.C.1 to A.B.C.254.
		String tempDeviceIPAddress = _deviceIPAddress.substring(0,_deviceIPAddress.lastIndexOf(".")+1);
		String discoveryStartIP = tempDeviceIPAddress+"1";
		String discoveryEndIP = tempDeviceIPAddress+"254";

		Vector<String> ipAddressVector = getIPAddressVector(discoveryStartIP,discoveryEndIP);
		for(int index=0;index<ipAddressVector.size();index++)
		{
			// Queue a probe for each address on the pool threads
			_executorService.execute(new CSDiscoverDevice(ipAddressVector.elementAt(index),_csDiscoveryStatus));

		}

		// Completes previously submitted execution and you may no longer submit new ones.
		_executorService.shutdown();

		// waits at most _timeOut seconds for the probes to finish
		boolean result =false;
		try {
			// shutdown does not interrupt running probes, so probes that outlive the timeout can
			// still add results after _completed is set.
			result = _executorService.awaitTermination(_timeOut, TimeUnit.SECONDS);
			if(result==false)
				_csDiscoveryStatus._errorCode = 1;
		} catch (InterruptedException e) {
			_csDiscoveryStatus._errorCode = 1;
		}
        // Discovery run finished
		_csDiscoveryStatus._completed = true;
	}


	private Vector<String> getIPAddressVector(String discoveryStartIP,String discoveryEndIP){
		// Dots become commas before splitting because split takes a regular expression, in which a
		// bare dot matches any character.
		String startIP = discoveryStartIP.replace('.', ',');
		String endIP = discoveryEndIP.replace('.', ',');

		String discoveryStartIPNodes[] = startIP.split(",");
		String discoveryEndIPNodes[] = endIP.split(",");

		int startIPAddress = (Integer.parseInt(discoveryStartIPNodes[0]) << 24); // Network IP
		startIPAddress +=(Integer.parseInt(discoveryStartIPNodes[1]) << 16);
		startIPAddress +=(Integer.parseInt(discoveryStartIPNodes[2])<< 8);
		// Only the first three octets are packed; a first octet of 128 or more makes the int
		// negative, but the masks below still recover each octet.
		startIPAddress += 1;

		int endIPAddress = (Integer.parseInt(discoveryEndIPNodes[0]) << 24); // Broadcast IP
		endIPAddress +=(Integer.parseInt(discoveryEndIPNodes[1]) << 16);
		endIPAddress +=(Integer.parseInt(discoveryEndIPNodes[2])<< 8);

		// Removing Network IP and Broadcast IP
		endIPAddress+= 254;

		Vector<String> ipAddress = new Vector<String>();

		for(int startindex = startIPAddress; startindex <= endIPAddress;startindex++){
			// Skips final octets 0 and 255; with the bounds above, the loop yields exactly 254
			// addresses.
			if( ((startindex & 0xFF)>0) && ((startindex & 0xFF)<255) ) {
				ipAddress.add(
						String.format("%d.%d.%d.%d",
								(startindex >> 24) & 0xFF,
								(startindex >> 16) & 0xFF,
								(startindex >> 8 ) & 0xFF, 
								(startindex & 0xFF))
						);
			}
		}
		
		return ipAddress;
	}
}
