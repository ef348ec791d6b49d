/*
 * Sends SNMP requests to one host and returns the replies as a list. The constructor opens a UDP
 * socket to port 161 of the given address. Each method passes a list of request models to that
 * socket and returns the list the socket gives back. getOid builds a one-entry list marked get or
 * getNext with the stored community name.
 */
package discovery;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class MSSnmpConnector{
	private static final int SNMPPort=161;
	private String IPAddress;
	private String communityName;
	private InetAddress inethost;
	/**
	 * One socket, made once in the constructor, is reused by every request method.
	 */
	CSUDPSocket udpSocket;
	
	public MSSnmpConnector(String IPAddress,String communityName){
		this.IPAddress=IPAddress;
		this.communityName=communityName;
		this.udpSocket=new CSUDPSocket(IPAddress,SNMPPort);
	}
	
	// requesttype 1 sends a get, 2 sends a getNext; any other value yields an empty list
	public  List<MSSnmpResponse> getOid(String oid, int requesttype, int requestid)
	{
		List<MSSnmpResponse> snmpResponse = new ArrayList<MSSnmpResponse>();
		List<MSInputModel> inputModel = new ArrayList<MSInputModel>();
		if(requesttype == 1) {	
			MSInputModel temp = new MSInputModel(oid,"get",communityName,requestid);
			inputModel.add(temp);	
			snmpResponse = udpSocket.writeDataSync(inputModel);
		}
		else if(requesttype == 2) {
			MSInputModel temp = new MSInputModel(oid,"getNext",communityName,requestid);
			inputModel.add(temp);
			snmpResponse = udpSocket.writeDataSync(inputModel);
		}
		return snmpResponse;
	}
	
	/**
	 * Callers build the request list themselves, so they can send more than one OID in a single
	 * call.
	 */
	public List<MSSnmpResponse> getOidSNMPResponse(List<MSInputModel> inputArray){
		
		List<MSSnmpResponse> snmpResponse = new ArrayList<MSSnmpResponse>();
		
		snmpResponse = udpSocket.writeDataSync(inputArray);
		return snmpResponse;
	}
	/**
	 * Works like getOidSNMPResponse but sends through the socket's standard-template write call.
	 */
	public List<MSSnmpResponse> getOidSNMPResponseStandardTemplate(List<MSInputModel> inputArray){
		
		List<MSSnmpResponse> snmpResponse = new ArrayList<MSSnmpResponse>();
		
		snmpResponse = udpSocket.writeDataSyncStandardTemplate(inputArray);
		return snmpResponse;
	}
	
}
