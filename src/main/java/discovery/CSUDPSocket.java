/*
 * Sends single-OID SNMP v1 requests to a device and collects the answers. Each entry of the input
 * list becomes one call to startSNMPDiscovery, which opens its own SNMP session and sends a GET or
 * GETNEXT. It copies the answer's OID, error status and value into an MSSnmpResponse, then closes
 * the session. The two list methods differ only in how they treat an unanswered entry:
 * writeDataSync stops at it, writeDataSyncStandardTemplate skips it. A static flag shared by all
 * instances picks the timeout for the first request made in the process.
 */
package discovery;

import android.os.StrictMode;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class CSUDPSocket {

    /**
     * Target host; the request address is built from it in startSNMPDiscovery with the SNMP port
     * 161 fixed there.
     */
    public String ipAddress;
    public int port;
    static DatagramSocket datagramSocket = null;
    private static InetAddress inethost = null;
    /**
     * Timeouts in milliseconds handed to the SNMP4J target; the first request in the process uses
     * SOCKET_TIMEOUT and every later one MIN_SOCKET_TIMEOUT, both 1000 here.
     */
    private static int SOCKET_TIMEOUT = 1000;
    private static int MIN_SOCKET_TIMEOUT = 1000;
    private static boolean first = true;
    private List<MSSnmpResponse> mResponseArray;
    private MSSnmpResponse msSnmpResponse = new MSSnmpResponse();

    public CSUDPSocket(String ipAddress, int port) {
        this.ipAddress = ipAddress;
        this.port = port;
    }

    /**
     * Returns responses in input order, but stops at the first entry whose value is null, the text
     * "Null" or empty, returning only what came before it; for inputs A, B, C where B gets no
     * answer, only A's response comes back.
     */
    public List<MSSnmpResponse> writeDataSync(List<MSInputModel> inputModel) {
        mResponseArray = new ArrayList<MSSnmpResponse>();
        for (MSInputModel temp : inputModel) {
            String oid = temp.getOid();
            String requestType = temp.getRequestType();
            String community = temp.getCommunity();
            int retries = temp.getRetries();
            // Lifting the thread policy lets the blocking network call run on whatever thread
            // calls this, including the Android main thread, which would otherwise reject network
            // access.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            msSnmpResponse = startSNMPDiscovery(ipAddress, oid, requestType, community, retries);
            if (msSnmpResponse.getoidStrResponse() == null) {
                return mResponseArray;
            } else if (msSnmpResponse.getoidStrResponse().equals("Null") || msSnmpResponse.getoidStrResponse().equals("")) {
                return mResponseArray;
            } else {
                mResponseArray.add(msSnmpResponse);
            }
        }
        return mResponseArray;
    }

    /**
     * Same request loop as writeDataSync, but the whole input is always sent and the list keeps
     * only the answered entries, in input order.
     */
    public List<MSSnmpResponse> writeDataSyncStandardTemplate(List<MSInputModel> inputModel) {
        mResponseArray = new ArrayList<MSSnmpResponse>();
        for (MSInputModel temp : inputModel) {
            String oid = temp.getOid();
            String requestType = temp.getRequestType();
            String community = temp.getCommunity();
            int retries = temp.getRetries();
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            msSnmpResponse = startSNMPDiscovery(ipAddress, oid, requestType, community, retries);

            // Unanswered OIDs are skipped instead of ending the request
            if (msSnmpResponse.getoidStrResponse() == null) {
            } else if (msSnmpResponse.getoidStrResponse().equals("Null") || msSnmpResponse.getoidStrResponse().equals("")) {
            } else {
                mResponseArray.add(msSnmpResponse);
            }
        }
        return mResponseArray;
    }

    /**
     * Each call builds and tears down its own UDP transport and Snmp session, so calls share no
     * socket; any exception is printed and the returned response keeps only the fields set before
     * it, which after a timeout is none.
     */
    public static MSSnmpResponse startSNMPDiscovery(String ipAddress, String oid, String requestType, String community, int retries) {
        MSSnmpResponse msSnmpResponse = new MSSnmpResponse();
        Snmp snmp = null;

        try {
            DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping();

            snmp = new Snmp(transport);

            snmp.listen();

            Address targetAddress = GenericAddress.parse("udp:" + ipAddress + "/" + "161");

            CommunityTarget target = new CommunityTarget();


            target.setCommunity(new OctetString(community));
            target.setAddress(targetAddress);
            if (first) {
                target.setTimeout(SOCKET_TIMEOUT);
                first = false;
            } else {
                target.setTimeout(MIN_SOCKET_TIMEOUT);
            }
            target.setVersion(SnmpConstants.version1);
            // The retry count comes from the input model, so callers set how often SNMP4J resends
            // before the request counts as unanswered.
            target.setRetries(retries);

            //pdu  should be create  with  type
            PDU pdu = new PDU();
            pdu.add(new VariableBinding(new OID(oid)));
            ResponseEvent event = null;

            // Any request type other than GET, in any letter case, is sent as GETNEXT, which
            // answers with the OID that follows the one given.
            if (requestType.equalsIgnoreCase("GET")) {
                pdu.setType(PDU.GET);
                event = snmp.get(pdu, target);
            } else {
                pdu.setType(PDU.GETNEXT);
                event = snmp.getNext(pdu, target);
            }


            if (event != null) {
                System.out.println("RESPONSE   : " + event.getResponse());
                PDU responsePDU = event.getResponse();
                // A null response PDU means the request timed out; the response object then stays
                // as created.
                if (responsePDU != null) {
                    String res = event.getResponse().get(0).getVariable().toString();
                    String responseIpAddress = event.getPeerAddress().toString();
                    int error = event.getResponse().getErrorStatus();
                    int indexToTrimIPAddress = responseIpAddress.contains("/") ? responseIpAddress.indexOf("/") : -1;

                    // The binding's text has the form "oid = value"; cutting at "=" keeps the OID
                    // with a trailing space, so "1.3.6.1.2.1.1.5.0 = x" becomes "1.3.6.1.2.1.1.5.0
                    // ", which callers trim before comparing.
                    String strResponsebyOid = (((VariableBinding) responsePDU.getVariableBindings().firstElement()).toString());
                    if (strResponsebyOid.contains("=")) {
                        int len = strResponsebyOid.indexOf("=");
                        strResponsebyOid = strResponsebyOid.substring(0, len);
                    }
                    msSnmpResponse.setOid(strResponsebyOid);
                    msSnmpResponse.setError(error);
                    msSnmpResponse.setoidStrResponse(res);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (snmp != null) {
                try {
                    snmp.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return msSnmpResponse;
    }
}
