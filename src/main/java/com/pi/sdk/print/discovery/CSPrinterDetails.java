/*
 * Queries one host over SNMP to describe it as a printer. getPrinterInfo resolves the host into
 * inethost, and then every lookup goes through getOIDValue, which builds an SNMPProto get request,
 * sends it with sendPacket to inethost on port 161, and parses the bytes from getResponse. The
 * answers fill a CSPrinterInfo with a model, a name and a numeric language type chosen from the
 * reported languages. Because inethost is shared state, getPrinterInfo must run before the other
 * public getters.
 */
package com.pi.sdk.print.discovery;

import com.pi.app.common.CSUIUtils;
import com.pi.core.CSPrinterInfo;
import com.pi.sdk.print.renderer.epsonsdk.CSEpsonNativeWrapper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Hashtable;

public class CSPrinterDetails
{

  public static CSEpsonNativeWrapper _csEpsonNativeWrapper;
	
	/**
	 * Callers append an entry index to the three PDL OIDs, so SYSTEMPDLOID + ".3" reads entry 3.
	 */
	private String SYSTEMPDLOID = "1.3.6.1.2.1.43.15.1.1.5.1";
	private String PDLLEVELOID = "1.3.6.1.2.1.43.15.1.1.3.1";
	private String PDLVERSIONOID = "1.3.6.1.2.1.43.15.1.1.4.1";
	private String SYSTEMDESCRIPTIONOID = "1.3.6.1.2.1.1.1.0";
	private String SYSTEMNAMEOID = "1.3.6.1.2.1.1.5.0";
	private String IEEE1284DEVICEID = "1.3.6.1.4.1.11.2.3.9.1.1.7.0";
	private String HPMODEL = "1.3.6.1.2.1.25.3.2.1.3.1";

	private String ipAddress = null;
	private InetAddress inethost = null;

	static { 
		// Loads the native library behind IsSupportedDevice when the class is initialized; if the
		// library is absent, UnsatisfiedLinkError is thrown.
		System.loadLibrary("grant-apdk"); 
	} 
	
	public CSPrinterDetails(String address) {
		ipAddress = address;
	}


	public String getSystemDescription(String host){
		// Get System Description Value
		String retValue = getOIDValue(host, SYSTEMDESCRIPTIONOID);
		return retValue;
	}

	public String getSystemName(String host){
		// Name is taken from the system description, up to the first separator
		String retValue = getOIDValue(host, SYSTEMDESCRIPTIONOID);
		if(retValue != null)
		{
			// As a regular expression this splits on a semicolon or a comma, so "Model X; rev 2"
			// gives "Model X".
			String separators = ";|,";  
			String temp[] = retValue.split(separators);
			retValue = temp[0];
		}
		return retValue;
	}

    /**
     * Makes a single attempt, because the loop body runs once and the socket waits at most 300 ms.
     * It returns null on a socket or send failure, a timeout, a parse error or a non-string
     * answer.
     */
    private String getOIDValue(String ipAddress,String oidValue)
    {
		DatagramSocket s = null;

		try {
			s = new DatagramSocket();
			s.setSoTimeout(300);
		} catch (SocketException e2) {
			return null;
		}

		// Send get request using SNMP
		SNMPProto snmp ;
		ASN1Value retObjValue = null;

		for(int retries=1; retries >0 ; retries -- )
		{
			snmp = new SNMPProto("get", "public", oidValue);
			byte[] outpacket = snmp.getSNMPGetpacket();
			// The host argument is not used for addressing; the packet goes to inethost, which
			// getPrinterInfo must already have resolved.
			boolean retSend = sendPacket(s, ipAddress, 161,outpacket);

			if(retSend == false)
			{
				//try after re_try value
				continue;
			}

			//if response comes read response value for the get request
			byte[] retByte = getResponse(s);
			if(retByte != null)
			{
				try {
					retObjValue = snmp.getOIDValueFromSNMPPacket(retByte);
				} catch (Exception e) {
					// No need to log
				}
			}
			break;
		}

		if (s != null)
			try {
				s.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		String retValueString = null;

		// get the type of value received
		if(retObjValue != null )
		{
			// Only octet strings become text, decoded with the platform charset; integers and
			// other types give null.
			if(retObjValue.type == ASN1Type.ASN1OCTETSTRING )
			{
				retValueString = new String(retObjValue.value);
			}
		}

		return retValueString;
	}

	/**
	 * Returns null when the name does not resolve or when the first PDL entry gives no string
	 * answer. The first PDL entry serves as the check that the host answers at all.
	 */
	public CSPrinterInfo getPrinterInfo(){
		
		// Get Printer information of the devide use SNMP to get the PDL 
		
		CSPrinterInfo csPrinterInfo = null; // returned as null when the host can't be resolved
		try {
			inethost = InetAddress.getByName(ipAddress);
		} catch (UnknownHostException e1) {
			return csPrinterInfo;
		}
			

		//SystemPDL
		int indexoid = 1;
		String retValue = getOIDValue(ipAddress,SYSTEMPDLOID+"."+indexoid);
		if(retValue != null)
		{
				csPrinterInfo = new CSPrinterInfo(ipAddress);
				csPrinterInfo.setIP(ipAddress);

				// Update the discovered model Name
				String curSystemDescription = getSystemDescription(ipAddress);
				csPrinterInfo.setDeviceModel(curSystemDescription);

				int pdlType = 0;

				// Descriptions with either of two fixed vendor prefixes skip the PDL table. The
				// first is cut at its first comma and looked up in getPDLFromData, which gives -1
				// when the entry is not listed; the second always gets type 4.
				if(curSystemDescription != null && curSystemDescription.startsWith("Brother")){
					int separatorIndex = curSystemDescription.indexOf(',');
					if(separatorIndex != -1)
						curSystemDescription = curSystemDescription.substring(0,separatorIndex);
					pdlType = getPDLFromData(curSystemDescription); 
				}else if (curSystemDescription != null && curSystemDescription.startsWith("Canon")) {
					pdlType = 4;
				}else{
					// Walks entries 1 to 9 in order. A missing entry ends the walk and sets 4 if
					// nothing has matched yet, but if all nine answer with no match the type stays
					// 0.
					for(indexoid = 1; indexoid<10; indexoid++){
						retValue = getOIDValue(ipAddress,SYSTEMPDLOID+"."+indexoid);
	
						if(retValue == null)
						{
							if(pdlType == 0)
								pdlType = 4;
							break;
						}
				
						retValue = retValue.toUpperCase();
	
						// Any PostScript match, including a bare "PS" substring, sets 2 and stops,
						// overriding earlier entries.
						if(retValue.indexOf("POSTSCRIPT") != -1 || 
								retValue.indexOf("POST SCRIPT") != -1 || 
								retValue.indexOf("PS") != -1)
						{
							pdlType = 2;
							break;
						}
						else if (retValue.indexOf(" XL") != -1 || retValue.indexOf("PCLXL") != -1 || retValue.indexOf("PCL6") != -1) {
							pdlType = 4;
						}
						else if ((retValue.indexOf("PCL5E") != -1 || retValue.indexOf("PCL5C") != -1) && pdlType == 0) {
							pdlType = 3;
						}
						else if (retValue.indexOf("PCL3") != -1 && pdlType == 0) {
							// PCL3 gives 5 only when the native check accepts the device ID;
							// otherwise the type stays 0 and later entries may still set it.
							String ieee1248DeviceId = getAPDKSupportedDeviceID(ipAddress);
	
							CSUIUtils.log("ieee1248DeviceId **************************** =>"+ieee1248DeviceId);
	
							if(ieee1248DeviceId != null) {
								pdlType = 5;
	
								csPrinterInfo.setIEEE1248DeviceId(ieee1248DeviceId);
	
							}
						}
						else if (retValue.indexOf("PCL") != -1 && pdlType == 0) {
							pdlType = getPCLTypeFromLevelAndVersion(indexoid, csPrinterInfo);
						}
						else if (retValue.indexOf("ESC/") != -1 && pdlType == 0) {
							pdlType = 6;
						}
					}
				}
				csPrinterInfo.setType(pdlType);
				
				String printerName = getSystemName(ipAddress);
				// For names that contain a fixed vendor token, a separate model OID answer
				// replaces the name, and that answer may be null.
				if (printerName != null && printerName.contains("HP ")){
					printerName = getOIDValue(ipAddress, HPMODEL);
				}
				csPrinterInfo.setName(printerName);
			}
		return csPrinterInfo;
	}

	/**
	 * Needs an exact match: every listed key maps to 4, and any other string, including one that
	 * differs only in case, gives -1.
	 */
	private int getPDLFromData(String pritnerInfo) {
		Hashtable<String, Integer> pdlInfoHashtable = new Hashtable<String, Integer>();

		pdlInfoHashtable.put("Brother DCP-8085dn", new Integer(4));
		pdlInfoHashtable.put("Brother DCP-8080dn", new Integer(4));
		pdlInfoHashtable.put("Brother MFC-8890dw", new Integer(4));
		pdlInfoHashtable.put("Brother MFC-7840w", new Integer(4));
		pdlInfoHashtable.put("Brother HL-5370DWT", new Integer(4));
		pdlInfoHashtable.put("Brother HL-5370DW", new Integer(4));
		pdlInfoHashtable.put("Brother HL-2170W series", new Integer(4));
		pdlInfoHashtable.put("Brother NC-7400w", new Integer(4));
		pdlInfoHashtable.put("Brother DL-2360DW", new Integer(4));
		pdlInfoHashtable.put("Brother NC-8300w", new Integer(4));
		pdlInfoHashtable.put("Brother HL-L2360DW", new Integer(4));
		pdlInfoHashtable.put("Brother", new Integer(4));

		if(pdlInfoHashtable.containsKey(pritnerInfo)){
			return pdlInfoHashtable.get(pritnerInfo);
		}else{
			return -1;
		}
	}


	/**
	 * Starts from 4. Level text with "5e", "5c" or "5." gives 3, and "Version 3.0" gives 5 only if
	 * the device ID is accepted. Any other level except "6" or "6.0" falls back to the version
	 * OID, where " 5." gives 3. These tests are case sensitive.
	 */
	private int getPCLTypeFromLevelAndVersion(int index, CSPrinterInfo csPrinterInfo){
		int pdlType;
		pdlType = 4;
		String curPDLLevelOID = PDLLEVELOID+"."+index;
		String pdlLevelString = getOIDValue(ipAddress, curPDLLevelOID);
		
		if(pdlLevelString != null)
		{
			if (pdlLevelString.indexOf("5e") != -1 || pdlLevelString.indexOf("5c") != -1|| pdlLevelString.indexOf("5.") != -1) {
				pdlType = 3;
			}
			else if (pdlLevelString.indexOf("Version 3.0")!= -1) {
				String ieee1248DeviceId = getAPDKSupportedDeviceID(ipAddress);
				
				CSUIUtils.log("ieee1248DeviceId **************************** =>"+ieee1248DeviceId);
				
				if(ieee1248DeviceId != null) {
					pdlType = 5;
	
					csPrinterInfo.setIEEE1248DeviceId(ieee1248DeviceId);
				}
				else {
					pdlType = 4;
				}
			}
			else if (pdlLevelString.equals("6") || pdlLevelString.indexOf("6.0")!= -1) {
				pdlType = 4;
			}
			else {
				String curPDLVersionOID = PDLVERSIONOID+"."+index;
				String pdlVersionString = getOIDValue(ipAddress, curPDLVersionOID);

				if(pdlVersionString != null)
				{
					if (pdlVersionString.indexOf(" 5.") != -1) {
						pdlType = 3;
					}
					else if (pdlVersionString.indexOf(" 6.") != -1) {
						pdlType = 4;
					}
				}
			}
		}
		
		return pdlType;
	}
	
	/**
	 * Returns null when there is no answer or the native check rejects the ID; otherwise it
	 * returns the ID wrapped in a fixed text form that quotes the OID.
	 */
	private String getAPDKSupportedDeviceID(String ipAddress) {
		String ieee1248DeviceId = getOIDValue(ipAddress, IEEE1284DEVICEID);
		
		if(ieee1248DeviceId != null) {
			if(isAPDKSupportedDevice(ieee1248DeviceId)) {
			
			  ieee1248DeviceId = "0x0012fab0 \"1.3.6.1.4.1.11.2.3.9.1.1.7.0 = \"" + 
			    									ieee1248DeviceId + "\" [Octets]";
				return ieee1248DeviceId;
			}
		}
		
		return null;
 	}
		
	private boolean isAPDKSupportedDevice(String ieee1248DeviceId) {
		
  	return IsSupportedDevice(ieee1248DeviceId);
	}

	public native boolean IsSupportedDevice(String ieee1248DeviceId);

	public byte[] getSSDPPacket(String host,int port){
		
		//Building SSDP Pack through Protocol 
		String sentence = "M-SEARCH * HTTP/1.1\r\n" +
			"HOST: " + host + ":" + port + "\r\n" +
			"MAN: \"ssdp:discover\"\r\n" +
			"MX: 10\r\n" +
			"NT: urn:schemas-upnp-org:device:Printer:1\r\n" +
			"ST: ssdp:all\r\n\r\n";
		byte[] sendData = sentence.getBytes(); 
		return sendData;
	}

	public boolean sendPacket(DatagramSocket datagramSocket,String host,int port,byte[] packet){
		////Sending packet using UDP to get devices in network
		boolean sendflag = true;
		try{
			DatagramPacket datapacket = new DatagramPacket(packet, packet.length, inethost,port);
			datagramSocket.send(datapacket);
		}catch(SocketException exc){
			sendflag = false;
		}catch(IOException exc){
			sendflag = false;
			exc.printStackTrace();
		}
		//Return sending status
		return sendflag;
	}

	/**
	 * Returns a copy trimmed to the received length, or null on a timeout, any exception or an
	 * empty datagram; anything beyond 1024 bytes is cut off.
	 */
	public byte[] getResponse(DatagramSocket datagramSocket)
	{
		byte[] response = null;
		byte[] retData = null;

		// Get the response from the device after sending get request
		try {
			byte[] buf = new byte[1024];
			DatagramPacket dp = new DatagramPacket(buf, buf.length);

			datagramSocket.receive(dp);
			byte[] recv = dp.getData();
			if(dp.getLength() > 0)
			{
				retData = new byte[dp.getLength()];
				System.arraycopy(recv, 0, retData, 0, dp.getLength());
			}
			response = retData;
		} catch (SocketTimeoutException ex) {

		} catch (Exception exc) {
		}
		return response;
	}
}
