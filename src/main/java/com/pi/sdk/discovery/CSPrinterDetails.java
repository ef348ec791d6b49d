/*
 * Queries one printer address through separate MSDataCollector lookups and builds a CSPrinterInfo
 * from the answers. getPrinterInfo drives the flow: a "discovery" lookup gates everything, and a
 * "discoveryExt" lookup is merged into it. The OEM and model identifiers found there select the
 * "pdlData" and "statusData" lookups, and getPdlType classifies each PDL value. For some PCL
 * values, "pdlExt" lookups and the native IsSupportedDevice check decide the type and store a
 * formatted device ID on the csPrinterInfo field.
 */
package com.pi.sdk.discovery;

import android.content.Context;

import com.pi.app.common.CSUIUtils;
import com.pi.core.CSPrinterInfo;
import com.pi.sdk.print.renderer.epsonsdk.CSEpsonNativeWrapper;

import discovery.MSDataCollector;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class CSPrinterDetails {

	static {
		// Runs once when the class is initialised; the native IsSupportedDevice method needs this
		// library, and if it cannot load, class initialisation fails with UnsatisfiedLinkError.
		System.loadLibrary("grant-apdk");
	}

	private String ipAddress = null;

	private InetAddress inethost = null;

	/**
	 * Replaced by each getPrinterInfo call; getPdlType and getPCLTypeFromLevelAndVersion write the
	 * device ID into it, so they rely on getPrinterInfo having created it first.
	 */
	private CSPrinterInfo csPrinterInfo = null;

	/**
	 * Shared by all instances and not assigned here; CSSNMPDiscoveryEngine sets it back to null
	 * when a discovery run ends.
	 */
	static public CSEpsonNativeWrapper _csEpsonNativeWrapper;

	public CSPrinterDetails(String hostAddress) {
		
		ipAddress = hostAddress;

	}

	private HashMap<String, String> getOIDValue(Context context,

	String host, String tagName, String DeviceOEMIdentifier,
			String DeviceModelIdentifier) {
		
		// A fresh collector for every lookup, so no state carries over between the several queries
		// getPrinterInfo makes.
		MSDataCollector testBed = new MSDataCollector();

		HashMap<String, String> retHT = new HashMap<String, String>();

		testBed.initWithIPAddress(context, host, "public");

		retHT = testBed.getFromTag(context, tagName, DeviceOEMIdentifier,
				DeviceModelIdentifier);

		return retHT;

	}

	/**
	 * Returns null when the "discovery" map is empty or lacks DeviceTypeIdentifier, though the
	 * csPrinterInfo field is still replaced. Otherwise it returns that field, whose type stays 4
	 * unless a PDL value is recognised.
	 */
	public CSPrinterInfo getPrinterInfo(Context context) {
		
		CSPrinterInfo csPrinter = null;

		int pdlType = 4;
		
		String systemName = null;

		HashMap<String, String> discoveryParam = getOIDValue(context,

		ipAddress, "discovery", null, null);

		csPrinterInfo = new CSPrinterInfo(ipAddress);
		csPrinterInfo.setIP(ipAddress);
		csPrinterInfo.setType(pdlType);

		if ((discoveryParam.size() != 0)
				&& discoveryParam.containsKey("DeviceTypeIdentifier")) {

			// Read before merging, so the extended data cannot override it
			String _deviceTypeIdentifier = discoveryParam
					.get("DeviceTypeIdentifier");

			HashMap<String, String> discoveryExtParam = getOIDValue(context,

			ipAddress, "discoveryExt", null, null);
			// Keys present in both maps take the extended value, so the OEM and model identifiers
			// below may come from either lookup.
			discoveryParam.putAll(discoveryExtParam);
			String _DeviceOEMIdentifier = null;
			String _DeviceModelIdentifier = null;
			if (_deviceTypeIdentifier != null) {
				
				HashMap<String, String> pdlData;
				
				HashMap<String, String> statusData;
				// Each branch passes whichever identifiers are present and null for the rest, so
				// pdlData and statusData are fetched with the same pair.
				if (discoveryParam.containsKey("DeviceOEMIdentifier")
						&& discoveryParam.containsKey("DeviceModelIdentifier")) {
					_DeviceOEMIdentifier = discoveryParam
							.get("DeviceOEMIdentifier");
					_DeviceModelIdentifier = discoveryParam
							.get("DeviceModelIdentifier");
					pdlData = getOIDValue(context, ipAddress,
							"pdlData", _DeviceOEMIdentifier,
							_DeviceModelIdentifier);

					statusData = getOIDValue(context, ipAddress,
							"statusData", _DeviceOEMIdentifier,
							_DeviceModelIdentifier);

				} else if (discoveryParam.containsKey("DeviceModelIdentifier")) {

					_DeviceModelIdentifier = discoveryParam
							.get("DeviceModelIdentifier");

					pdlData = getOIDValue(context, ipAddress,
							"pdlData", null, _DeviceModelIdentifier);
					statusData = getOIDValue(context, ipAddress,
							"statusData", null, _DeviceModelIdentifier);
				} else if (discoveryParam.containsKey("DeviceOEMIdentifier")) {
					_DeviceOEMIdentifier = discoveryParam
							.get("DeviceOEMIdentifier");

					pdlData = getOIDValue(context, ipAddress,
							"pdlData", _DeviceOEMIdentifier, null);
					statusData = getOIDValue(context, ipAddress,
							"statusData", _DeviceOEMIdentifier, null);
				} else {
					pdlData = getOIDValue(context, ipAddress,
							"pdlData", null, null);
					statusData = getOIDValue(context,
							ipAddress, "statusData", null, null);
				}

				if ((statusData.size() != 0)
						&& statusData.containsKey("DetailedDescription")) {

					String printerDesc = statusData.get("DetailedDescription");

					if (printerDesc != null) {
						csPrinterInfo.setDeviceModel(printerDesc);
						// The name is the text before the first ';' or ','. For example, "ModelA
						// 100;rev 2" gives "ModelA 100"; a description with neither character is
						// used whole.
						systemName = printerDesc.split(";|,")[0];
						csPrinterInfo.setName(systemName);
						

						if (pdlData.size() != 0) {

							Set<String> key = pdlData.keySet();

							Iterator<String> it = key.iterator();

							// HashMap order is unspecified, so when several PDL values would
							// match, which one decides the type is not fixed; the loop stops at
							// the first non-zero result.
							while (it.hasNext()) {

								String ID = it.next();

								String valuesOfPDL = pdlData.get(ID);

								pdlType = getPdlType(context, printerDesc,
										valuesOfPDL, _DeviceOEMIdentifier,
										_DeviceModelIdentifier);

								if (pdlType != 0)
									break;

							}

							// Keep the default type when no PDL was recognised
							if (pdlType != 0)
								csPrinterInfo.setType(pdlType);

						}
					}

				}

			}

			if (pdlType == 0)
				System.out.println(ipAddress);

			csPrinter = csPrinterInfo;
		}

		return csPrinter;
	}

	/**
	 * Returns 0 when nothing matches. Checks run in order and the first hit wins, so any value
	 * containing "PS" outside the word "EPSON" gives 2 before the PCL checks. Descriptions
	 * starting with "Canon" always give 4. Otherwise valuesOfPDL must be non-null.
	 */
	private int getPdlType(Context context, String printerDesc,
			String valuesOfPDL, String _DeviceOEMIdentifier,
			String _DeviceModelIdentifier) {

		int pdlType = 0;

		if (printerDesc != null && printerDesc.startsWith("Canon"))
			pdlType = 4;

		else {
			// Matching is case-insensitive through this copy. For example, "ESC/P-R" has no "PS"
			// and reaches the "ESC/" test, giving 6. "PCL 6" misses the PCL6 and XL forms because
			// of the space, so it falls to the plain PCL branch.
			String valuesOfPDL_uppercase = valuesOfPDL.toUpperCase();

			if ((valuesOfPDL_uppercase.indexOf("POSTSCRIPT") != -1)
					|| (valuesOfPDL_uppercase.indexOf("POST SCRIPT") != -1)
					|| (valuesOfPDL_uppercase.replace("EPSON", "").indexOf("PS") != -1)) {
				pdlType = 2;
			} else if ((valuesOfPDL_uppercase.indexOf(" XL") != -1)
					|| (valuesOfPDL_uppercase.indexOf("PCLXL") != -1)
					|| (valuesOfPDL_uppercase.indexOf("PCL6") != -1)) {
				pdlType = 4;

			} else if (((valuesOfPDL_uppercase.indexOf("PCL5E") != -1) || (valuesOfPDL_uppercase
					.indexOf("PCL5C") != -1))
					&& pdlType == 0) {

				pdlType = 3;
			} else if ((valuesOfPDL_uppercase.indexOf("PCL3") != -1)
					&& pdlType == 0) {

				// This branch gives 5 only when pdlExt yields a device ID that the native check
				// accepts; otherwise it leaves 0.
				String ieee1248DeviceId = getAPDKSupportedDeviceID(context,
						ipAddress, _DeviceOEMIdentifier, _DeviceModelIdentifier);

				CSUIUtils.log("ieee1248DeviceId **************************** =>"
						+ ieee1248DeviceId);

				if (ieee1248DeviceId != null) {
					pdlType = 5;
					csPrinterInfo.setIEEE1248DeviceId(ieee1248DeviceId);
				}

			} else if ((valuesOfPDL_uppercase.indexOf("PCL") != -1)
					&& pdlType == 0) {

				pdlType = getPCLTypeFromLevelAndVersion(context,
						_DeviceOEMIdentifier, _DeviceModelIdentifier);

			} else if ((valuesOfPDL_uppercase.indexOf("ESC/") != -1)
					&& pdlType == 0) {
				pdlType = 6;
			}
		}

		return pdlType;
	}

	/**
	 * Unlike getPdlType, this match is case-sensitive. It stops at the first "pdlLevel" or
	 * "pdlVersion" key that yields a non-zero type. A level of "5e", "5c" or "5." gives 3, and "6"
	 * or "6.0" gives 4. A version containing " 5." gives 3, so "PCL 5.0" gives 3, and " 6." gives
	 * 4.
	 */
	private int getPCLTypeFromLevelAndVersion(Context context,
			String _DeviceOEMIdentifier, String _DeviceModelIdentifier) {
		
		int pdlType = 0;

		String pdlLevelString, pdlVersionString;

		HashMap<String, String> pdlExt = getOIDValue(context, ipAddress,
				"pdlExt", _DeviceOEMIdentifier, _DeviceModelIdentifier);

		if (pdlExt.size() != 0) {

			Set<String> key = pdlExt.keySet();

			Iterator<String> it = key.iterator();

			while (it.hasNext()) {

				String ID = it.next();

				if (ID.contains("pdlLevel")) {

					pdlLevelString = pdlExt.get(ID);

					if ((pdlLevelString.indexOf("5e") != -1)
							|| (pdlLevelString.indexOf("5c") != -1)
							|| (pdlLevelString.indexOf("5.") != -1)) {
						pdlType = 3;
					} else if (pdlLevelString.indexOf("Version 3.0") != -1) {

						// Level "Version 3.0" makes a second pdlExt lookup here and gives 5 with
						// an accepted ID, else 4.
						String ieee1248DeviceId = getAPDKSupportedDeviceID(
								context, ipAddress, _DeviceOEMIdentifier,
								_DeviceModelIdentifier);

						CSUIUtils
								.log("ieee1248DeviceId **************************** =>"
										+ ieee1248DeviceId);

						if (ieee1248DeviceId != null) {
							pdlType = 5;
							csPrinterInfo
									.setIEEE1248DeviceId(ieee1248DeviceId);
						} else
							pdlType = 4;

					} else if (pdlLevelString.equals("6")
							|| (pdlLevelString.indexOf("6.0") != -1)) {
						pdlType = 4;
					}

				} else if (ID.contains("pdlVersion")) {

					pdlVersionString = pdlExt.get(ID);

					// At this point the type is still 0, so a null version ends the scan with 0
					// and skips any remaining keys.
					if (pdlVersionString == null)
						break;

					else if (pdlVersionString.indexOf(" 5.") != -1) {
						pdlType = 3;
					} else if (pdlVersionString.indexOf(" 6.") != -1) {
						pdlType = 4;
					}

				}

				if (pdlType != 0)
					break;

			}

		}

		return pdlType;
	}

	/**
	 * Returns null unless pdlExt has an "ieee1284DeviceId" value that IsSupportedDevice accepts.
	 * An accepted ID X comes back as the fixed prefix, then X, then the suffix.
	 */
	private String getAPDKSupportedDeviceID(Context context, String ipAddress,
			String _DeviceOEMIdentifier, String _DeviceModelIdentifier) {
		
		HashMap<String, String> pdlExt;

		String ieee1248DeviceId = null;

		pdlExt = getOIDValue(context, ipAddress, "pdlExt", _DeviceOEMIdentifier,
				_DeviceModelIdentifier);

		if (pdlExt.containsKey("ieee1284DeviceId")) {
			ieee1248DeviceId = pdlExt.get("ieee1284DeviceId");
		}

		if (ieee1248DeviceId != null && isAPDKSupportedDevice(ieee1248DeviceId)) {
			/* Change APDK supported identifier */
			String prefixToBeAdded = "0x0012fab0 \"" + "1.3.6.1.4.1.11.2.3.9.1.1.7.0 = \"";
			String suffixToBeAdded = "\" [Octets]";

			ieee1248DeviceId = prefixToBeAdded + ieee1248DeviceId
					+ suffixToBeAdded;
		} else {
			ieee1248DeviceId = null;
		}

		return ieee1248DeviceId;
	}

	private boolean isAPDKSupportedDevice(String ieee1248DeviceId) {
		
		boolean isSupportedDevice = IsSupportedDevice(ieee1248DeviceId);		
		
		return isSupportedDevice;
	}

	/**
	 * Implemented in the grant-apdk library loaded by the static block.
	 */
	public native boolean IsSupportedDevice(String deviceId);
}
