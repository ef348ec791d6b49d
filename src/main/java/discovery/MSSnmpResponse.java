/*
 * Holds one SNMP reply: the OID, its text response, a request id and an error code. Both numeric
 * fields start at -1 and both strings start as null until they are set.
 */
package discovery;

public class MSSnmpResponse {

	public String oid = null;
	public String oidStrResponse = null;
	public int snmpId = -1;
	public int error = -1;
	
	public MSSnmpResponse() {
		
	}
	
	public void setOid (String oid) {
		this.oid = oid;
	}
	
	public void setoidStrResponse(String oidStrResponse) {
		this.oidStrResponse = oidStrResponse;
	}
	
	public void setSnmpId (int snmpId) {
		this.snmpId = snmpId;
	}
	
	public void setError (int error) {
		this.error = error;
	}
	
	public String getOid() {
		return oid;
	}

	public String getoidStrResponse() {
		return oidStrResponse;
	}

	public int getError() {
		return error;
	}

}
