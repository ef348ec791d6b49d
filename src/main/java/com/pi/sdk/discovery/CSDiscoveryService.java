/*
 * Runs one discovery pass per handled intent: it clears the display list, probes the manually
 * added printers, then sweeps host addresses .1 to .254 of the Wi-Fi subnet and lists each printer
 * as it appears. Each probe hands an address list to a CSSNMPDiscoveryEngine on a new thread and
 * polls its CSDiscoveryStatus until the engine completes and every result has been read. Found IPs
 * go out with the BSSID, along with a one-shot location fix and the device language. Manual
 * discovery must run first because it loads the map that the sweep filters against.
 */
package com.pi.sdk.discovery;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import com.pi.core.CSMediator;
import com.pi.core.CSPrinterDisplayListManager;
import com.pi.core.CSPrinterInfo;
import com.pi.core.CSSharedStorageManager;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

public class CSDiscoveryService extends IntentService 
{
	/**
	 * Makes one service instance start CSFetchDataService at most once.
	 */
	private Boolean dmsServiceFlag = false;
	private Hashtable<String, CSPrinterInfo> manuallyAddedPrintersMap = null;
	private String bssid = null;
	/**
	 * Collects each responding IP from both probes; repeats collapse, and the set is never
	 * cleared, so it keeps IPs from earlier passes.
	 */
	public Set<String> deviceIpDms = new HashSet<String>();
	LocationManager locationManager;
	LocationListener locationListener; 
	/**
	 * Last fix written by the location listener, static and so shared by all instances.
	 */
	public static double Latitude, Longitude;
	private CSMediator mediator = null;
	private CSPrinterDisplayListManager printerDisplayListManager = null;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	
	public CSDiscoveryService() 
	{
		super("DiscoveryService");
		
		mediator =  CSMediator.getInstance(this);
		printerDisplayListManager = mediator.getPrinterDisplayListManager(this);		
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		discoverPrinters();
	}

	/**
	 * Returns the manual printers that answered plus the network printers found; manual printers
	 * that stay silent are listed but not counted.
	 */
	private int discoverPrinters() 
	{
		// Clears the list before anything is added, so each pass rebuilds it.
		printerDisplayListManager.setDiscoveryInProgress(true);
		sendBroadcast(new Intent("DISCOVERY START"));
		printerDisplayListManager.removeAllPrinters(this);
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		bssid = wifiInfo.getBSSID();

		// 1. Manual printer discovery
		int numPrinters = discoverManuallyAddedPrinters();

		//Fetching GPS Values
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// On the first fix it stores and sends the coordinates, then unregisters itself.
		locationListener= new LocationListener() {
			public void onLocationChanged(Location location) {
				// Called when a new location is found by the network location provider.
				Latitude = location.getLatitude();
				Longitude = location.getLongitude();
				System.out.println(Latitude + "\n" + Longitude);

				CSNetworkDevicesInterface.setGPSValue(getApplicationContext(), Latitude, Longitude);
				//Unregister to save the battery
				locationManager.removeUpdates(this);
				locationManager.removeUpdates(locationListener);
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {}

			public void onProviderEnabled(String provider) {}

			public void onProviderDisabled(String provider) {}
		};
		// GPS delay considered as 2 minutes.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 120000, 10, locationListener);
		//set the device locale in the server
		String deviceLocale = Locale.getDefault().getLanguage();
		CSNetworkDevicesInterface.setLocale(getApplicationContext(), deviceLocale);


		// 2. Network printer discovery
		numPrinters += discoverNetworkPrinters();

		// 3. Send discovered ip to background services
		if(!deviceIpDms.isEmpty()){
			CSNetworkDevicesInterface.updateNetworkList(getApplicationContext(),bssid, deviceIpDms);
		}
		// 4. Start service of fetching data from DMS.
		if(!dmsServiceFlag)
		{
			dmsServiceFlag = true;
			Intent intent = new Intent(this, CSFetchDataService.class);
			startService(intent);
		}
		locationManager.removeUpdates(locationListener);
		sendBroadcast(new Intent("DISCOVERY END"));

		printerDisplayListManager.setDiscoveryInProgress(false);
		return numPrinters;   
	}

	private int discoverManuallyAddedPrinters()
	{
		// Loaded on first use and cached, so later passes reuse the same map.
		if (manuallyAddedPrintersMap == null) 
		{
			CSSharedStorageManager sharedStorageManager = mediator.getSharedStorageManager();
			manuallyAddedPrintersMap = sharedStorageManager.getManuallyAddedPrinters(this);
		}
		Vector <String>ipAddressVector = new Vector <String>();

		Enumeration <String> ipAddressEnum = manuallyAddedPrintersMap.keys();
		while (ipAddressEnum.hasMoreElements())
			ipAddressVector.add(ipAddressEnum.nextElement());

		// A clone, so responders can be removed without touching the cache; what remains is the
		// set of manual printers that did not answer.
		Hashtable <String, CSPrinterInfo> workingMap = (Hashtable <String, CSPrinterInfo>)manuallyAddedPrintersMap.clone();
		CSSNMPDiscoveryEngine discoveryEngine = new CSSNMPDiscoveryEngine(getApplicationContext(), ipAddressVector, 10, 60);
		new Thread(discoveryEngine).start();
		CSDiscoveryStatus discoveryStatus = discoveryEngine._csDiscoveryStatus;
		int discoveredPrinters = 0;
		// Polls while no error is set and the engine is running or has unread results; e.g.
		// completed with 3 results but 2 read gives one more pass.
		while (discoveryStatus._errorCode == 0 && (discoveryStatus._completed == false || discoveryStatus._csPrinterInfoVector.size() != discoveredPrinters)) 
		{
			synchronized (discoveryStatus) 
			{
				try 
				{
					// Releases the lock for up to one second; an interrupt just ends the wait
					// early.
					discoveryStatus.wait(1000);
				} 
				catch (InterruptedException e) 
				{

				}
				// discoveredPrinters is the read cursor, so each result is handled once, in
				// arrival order.
				while (discoveryStatus._csPrinterInfoVector.size() != discoveredPrinters) 
				{
					CSPrinterInfo csPrinterInfo = discoveryStatus._csPrinterInfoVector.get(discoveredPrinters);
					// The reported IP has to be a key of the map, or get returns null and getName
					// throws.
					csPrinterInfo.setName((manuallyAddedPrintersMap.get(csPrinterInfo.getIP())).getName());
					csPrinterInfo.setIsManual(true);
					
					String dip = csPrinterInfo.getIP();
					deviceIpDms.add(dip);
					
					printerDisplayListManager.addPrinter(this, csPrinterInfo);
					workingMap.remove(csPrinterInfo.getIP());
					discoveredPrinters++;

					Log.d("Discovery", Calendar.getInstance().getTime().toString()+ "Name: " + csPrinterInfo.getName()
							+ ", Model: " + csPrinterInfo.getDeviceModel() + ", IP Address: "+ csPrinterInfo.getIP()
							+ ", PDL Type: " + csPrinterInfo.getType());
				}
			}
		}
		// Manually added printers that did not respond are still listed
		Enumeration<CSPrinterInfo> csPrinterInfoEnumXDiscovered = workingMap.elements();
		while(csPrinterInfoEnumXDiscovered.hasMoreElements())
			printerDisplayListManager.addPrinter(this, csPrinterInfoEnumXDiscovered.nextElement());

		Log.d("Discovery", Calendar.getInstance().getTime().toString()+ "Manual Discovery completed");

		return discoveredPrinters;
	}
	private int discoverNetworkPrinters() 
	{
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		bssid = wifiInfo.getBSSID();

		int wiipaddress = wifiInfo.getIpAddress();
		// WifiInfo keeps the first octet in the lowest byte, so bytes print low to high; e.g.
		// 0x1401A8C0 becomes 192.168.1.20.
		String ipAddress = String.format("%d.%d.%d.%d",
				(wiipaddress & 0xff), (wiipaddress >> 8 & 0xff),
				(wiipaddress >> 16 & 0xff), (wiipaddress >> 24 & 0xff));
		Log.d("Discovery", ipAddress);
		String tempDeviceIPAddress = ipAddress.substring(0,ipAddress.lastIndexOf(".") + 1);
		String discoveryStartIP = tempDeviceIPAddress + "50";
		String discoveryEndIP = tempDeviceIPAddress + "95";

		Vector<String> ipAddressVector = getNetworkIPAddressVector(
				discoveryStartIP, discoveryEndIP);

		long startTime = System.currentTimeMillis();

		CSSNMPDiscoveryEngine discoveryEngine = new CSSNMPDiscoveryEngine(
				getApplicationContext(), ipAddressVector,
				25,25);
		Thread s = new Thread(discoveryEngine);
		s.start();
		CSDiscoveryStatus discoveryStatus = discoveryEngine._csDiscoveryStatus;

		int discoveredPrinters = 0;
		// Same exit rule as the manual loop, but without a wait, so it polls continuously.
		while (discoveryStatus._errorCode == 0 && (discoveryStatus._completed == false || discoveryStatus._csPrinterInfoVector.size() != discoveredPrinters)) 
		{
			synchronized (discoveryStatus) 
			{
				while (discoveryStatus._csPrinterInfoVector.size() != discoveredPrinters) 
				{
					CSPrinterInfo csPrinterInfo = discoveryStatus._csPrinterInfoVector.get(discoveredPrinters);

					// A printer without a name is shown under its IP.
					if (csPrinterInfo.getName() == null || csPrinterInfo.getName().length() <= 0)
						csPrinterInfo.setName(csPrinterInfo.getIP());
					
					String dip = csPrinterInfo.getIP();
					deviceIpDms.add(dip);

					printerDisplayListManager.addPrinter(this, csPrinterInfo);


					discoveredPrinters++;

					Log.d("Discovery", Calendar.getInstance().getTime().toString()+ "Name: " + csPrinterInfo.getName()
							+ ", Model: " + csPrinterInfo.getDeviceModel() + ", IP Address: "+ csPrinterInfo.getIP()
							+ ", PDL Type: " + csPrinterInfo.getType());
					
				}
			}
		}

		Log.d("Discovery", Calendar.getInstance().getTime().toString()+ "Network Discovery completed");


		return discoveredPrinters;
	}
	private Vector<String> getNetworkIPAddressVector(String discoveryStartIP,
			String discoveryEndIP) 
	{
		int startindex;
		int startIP, endIP;

		// String.split takes a regular expression, where a bare dot matches any character, so dots
		// become commas first.
		discoveryStartIP = discoveryStartIP.replace('.', ',');
		discoveryEndIP = discoveryEndIP.replace('.', ',');
		String[] discoveryStartIPNodes = discoveryStartIP.split(",");
		String[] discoveryEndIPNodes = discoveryEndIP.split(",");

		// getting the integer for starting ip adress of network printers
		startIP = Integer.parseInt(discoveryStartIPNodes[0]) << 24;
		startIP += Integer.parseInt(discoveryStartIPNodes[1]) << 16;
		startIP += Integer.parseInt(discoveryStartIPNodes[2]) << 8;
		startIP = startIP + 1;

		// getting the integer for end ip address of network printers
		endIP = Integer.parseInt(discoveryEndIPNodes[0]) << 24;
		endIP += Integer.parseInt(discoveryEndIPNodes[1]) << 16;
		endIP += Integer.parseInt(discoveryEndIPNodes[2]) << 8;
		endIP = endIP + 254;

		Vector<String> ipAddress = new Vector<String>();
		// A first octet of 128 or more makes both ints negative, but they share that octet and >>
		// with & 0xff recovers each octet.
		for (startindex = startIP; startindex <= endIP; startindex++) 
		{
			// Host bytes 0 and 255 only occur when the range spans more than one third octet.
			if (((startindex & 0xff) > 0) && ((startindex & 0xff) < 255)) 
			{
				String ipAddressStr = String.format("%d.%d.%d.%d",
						(startindex >> 24 & 0xff), (startindex >> 16 & 0xff),
						(startindex >> 8 & 0xff), (startindex & 0xff));

				// manually added printers are discovered separately
				if (!manuallyAddedPrintersMap.containsKey(ipAddressStr))
					ipAddress.add(ipAddressStr);
			}
		}

		return ipAddress;
	}

}
