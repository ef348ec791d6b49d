/*
 * Holds one SNMP request: OID, request type, community string and retry count, read by the socket
 * layer.
 */
package discovery;

public class MSInputModel {
    private String requestType = null;
    private String community = null;
    private String oid = null;
    private int retries = 0;

    /**
     * requestID is accepted but not stored by either constructor; this one leaves retries at 0.
     */
    public MSInputModel(String oid, String requestType, String community, int requestID) {
        this.oid = oid;
        this.requestType = requestType;
        this.community = community;
    }


    public MSInputModel(String oid, String requestType, String community, int requestID, int retries) {
        this.oid = oid;
        this.requestType = requestType;
        this.community = community;
        this.retries = retries;
    }

    public String getOid() {
        return oid;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getCommunity() {
        return community;
    }

    public int getRetries() {
        return retries;
    }
}
