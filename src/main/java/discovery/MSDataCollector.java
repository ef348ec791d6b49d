/*
 * Reads device data over SNMP for a named tag of a JSON template and returns it as a key-to-value
 * map. initWithIPAddress must run first, since it creates the MSJason template store and the
 * MSSnmpConnector the other methods use. getFromTag checks the network, then getData picks a
 * template from the device's OEM and model identifiers and fetches the tag's key-to-OID map.
 * getResponseOidFromDict sends plain OIDs as one GET batch, walks OIDs marked with "*" through
 * getOidValuesFromBaseOid, and maps each answer back to its template key.
 */
package discovery;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class MSDataCollector {

    private String IPAddress;
    private String communityName;
    private MSSnmpConnector connector;
    private MSJason jason;
    private CSWiFiUtils csWiFiUtils;
    /**
     * Rows asked for per batch when walking a table column; a batch that returns exactly this many
     * answers triggers the next one.
     */
    Integer MAX_PACKET_COUNT = 5;
    public MSDataCollector DataCollection = null;

    public void initWithIPAddress(Context context, String IPAddress, String communityName) {

        jason = new MSJason(context);
        this.IPAddress = IPAddress;
        this.communityName = communityName;
        connector = new MSSnmpConnector(IPAddress, communityName);
    }

    /**
     * Same lookup with zero retries per request.
     */
    private LinkedHashMap<String, String> getResponseOidFromDict(LinkedHashMap<String, String> dictionary) {
        return getResponseOidFromDict(dictionary, 0);
    }


    /**
     * Returns template key to answered value, in the order answers arrive; keys with no answer are
     * absent and an empty input gives an empty map. retries applies only to the plain OIDs sent as
     * GETs.
     */
    private LinkedHashMap<String, String> getResponseOidFromDict(LinkedHashMap<String, String> dictionary, int retries) {

        List<MSInputModel> inputArray = new ArrayList();
        LinkedHashMap<String, String> oidRespondseDictionary = new LinkedHashMap();
        String tempKey;
        String tempOid;
        List<MSSnmpResponse> oidResponseArray = new ArrayList();
        List<MSSnmpResponse> oidResponseArray1 = new ArrayList();
        List<MSSnmpResponse> oidResponseArray2 = new ArrayList();
        List<MSSnmpResponse> oidResponseTempArray = new ArrayList();
        Set<String> keys = dictionary.keySet();
        for (String key : keys) {
            tempOid = dictionary.get(key);
            // A "*" marks a table column: the star is removed and every row under that base OID is
            // fetched.
            if (tempOid.contains("*")) {
                String oidWithoutStar = tempOid.replace("*", "");
                oidResponseTempArray = getOidValuesFromBaseOid(oidWithoutStar);
                oidResponseArray1.addAll(oidResponseTempArray);
            } else {
                MSInputModel temp = new MSInputModel(tempOid, "get", communityName, 1, retries);
                inputArray.add(temp);

            }
        }
        if (inputArray.size() != 0) {
            oidResponseArray2 = connector.getOidSNMPResponseStandardTemplate(inputArray);
        }

        oidResponseArray.addAll(oidResponseArray1);
        oidResponseArray.addAll(oidResponseArray2);
        if (oidResponseArray.size() != 0) {
            for (MSSnmpResponse tempResponse : oidResponseArray) {
                if (tempResponse != null) {
                    String tempResponseOid = tempResponse.getOid();

                    Set<String> tempOidResponseDictionary = dictionary.keySet();
                    // Each answer is checked against every template entry; an answer matching none
                    // is dropped.
                    for (String key : tempOidResponseDictionary) {
                        String oid = dictionary.get(key);
                        tempKey = key;
                        if (dictionary.get(key).contains("*")) {
                            String oidWithoutStar = dictionary.get(key).replace("*", "");
                            // A starred entry matches when the answer's OID contains the base; the
                            // row part after the base is appended to the key, so key "Level" with
                            // "1.3.6.1.2.1.43.11.1.1.9.1.*" and answer OID
                            // "1.3.6.1.2.1.43.11.1.1.9.1.2 " gives key "Level2".
                            if (tempResponse.oid.contains(oidWithoutStar)) {
                                if (tempResponse.oidStrResponse != null) {
                                    int strlength = oidWithoutStar.length();
                                    String partialString = tempResponse.oid.substring(strlength).trim();
                                    String modifiedKeyString = tempKey + partialString;
                                    oidRespondseDictionary.put(modifiedKeyString, tempResponse.oidStrResponse);
                                }
                                // After the first starred match, later template entries are not
                                // checked for this answer, even when it carried no value.
                                break;
                            }
                        } else {
                            // Plain entries need the whole OID to match, ignoring case and
                            // surrounding spaces; a later answer for the same OID overwrites the
                            // earlier value under that key.
                            if (oid.trim().equalsIgnoreCase(tempResponseOid.trim())) {
                                oidRespondseDictionary.put(tempKey, tempResponse.oidStrResponse);
                            }
                        }
                    }
                }
            }
        }
        return oidRespondseDictionary;
    }

    /**
     * Walks a table column: every answer the connector returns for the base OID is kept, and each
     * answer lying under the base with a value seeds a run of GETs for the rows that follow it.
     */
    private List<MSSnmpResponse> getOidValuesFromBaseOid(String baseOid) {
        List<MSSnmpResponse> snmpResponseArray = new ArrayList<MSSnmpResponse>();
        List<MSInputModel> inputArray = new ArrayList<MSInputModel>();

        snmpResponseArray = connector.getOid(baseOid, 2, 2);
        List<MSSnmpResponse> oidResponseArray = new ArrayList<MSSnmpResponse>();

        if (snmpResponseArray.size() != 0) {
            for (MSSnmpResponse snmpResponse : snmpResponseArray) {
                if (snmpResponse != null) {
                    oidResponseArray.add(snmpResponse);
                    if (snmpResponse.oid != null && snmpResponse.oidStrResponse != null) {
                        if (snmpResponse.oid.contains(baseOid)) {
                            // The OID is split at its last dot into a prefix and a row number; the
                            // row number must be a plain integer or parseInt throws.
                            String firstComponent = snmpResponse.oid.substring(0, snmpResponse.oid.lastIndexOf('.'));
                            String oid = snmpResponse.oid;
                            if (oid != null)
                                oid = oid.trim();
                            int lastComponent = Integer.parseInt(oid.substring(oid.lastIndexOf('.') + 1));

                            // While getting values from next oid, count will increase;
                            lastComponent++;

                            List<MSSnmpResponse> tempArray;
                            do {

                                inputArray = new ArrayList<MSInputModel>();
                                // Starting from row 3, the counter is already 4, so the first
                                // batch asks for rows 4 to 8 and the next for 9 to 13.
                                for (int i = 0; i < MAX_PACKET_COUNT; i++) {

                                    String nextOid = firstComponent + "." + lastComponent;
                                    MSInputModel inputModel = new MSInputModel(nextOid, "get", communityName, 2);
                                    inputArray.add(inputModel);
                                    lastComponent++;

                                }
                                tempArray = new ArrayList<MSSnmpResponse>();
                                // The walk goes on while a full batch comes back; a null or
                                // shorter batch ends the column.
                                tempArray = connector.getOidSNMPResponse(inputArray);
                                if (tempArray != null)
                                    oidResponseArray.addAll(tempArray);

                            } while (tempArray != null && tempArray.size() == MAX_PACKET_COUNT);

                        }
                    }
                }
            }
        }
        return oidResponseArray;
    }

    /**
     * Returns an empty map when the network check fails; the context is used only for that check.
     */
    public LinkedHashMap<String, String> getFromTag(Context context, String tagName, String deviceOEMId, String deviceModelId) {
        LinkedHashMap<String, String> oidResponseDictionary = new LinkedHashMap<String, String>();
        csWiFiUtils = new CSWiFiUtils();
        // Discovery only runs while connected over wifi
        if (csWiFiUtils.isNetworkAvailable(context, "Mobile")) {
            if (csWiFiUtils.isNetworkAvailable(context, "wifi")) {
                oidResponseDictionary = LockDiscoveryThread(tagName, deviceOEMId, deviceModelId);
                return oidResponseDictionary;
            }
        } else if (csWiFiUtils.isNetworkAvailable(context, "wifi")) {
            oidResponseDictionary = LockDiscoveryThread(tagName, deviceOEMId, deviceModelId);
            return oidResponseDictionary;
        }
        return oidResponseDictionary;
    }


    /**
     * Passes straight through to getData and returns its map unchanged.
     */
    LinkedHashMap<String, String> LockDiscoveryThread(String tagName, String deviceOEMId, String deviceModelId) {
        LinkedHashMap<String, String> deviceDictionary = new LinkedHashMap();

        deviceDictionary = getData(tagName, deviceOEMId, deviceModelId);

        return deviceDictionary;
    }


    /**
     * Resolves the template in up to two tiers. Unless the tag is "discovery", missing identifiers
     * are first read from the discoveryExt entries of the template the known ids give, or the
     * standard template when none matches. For the discoveryExt tag, identifiers read in this call
     * pick a second template whose discoveryExt answers are merged in.
     */
    private LinkedHashMap<String, String> getData(String tagName, String deviceOEMId, String deviceModelId) {

        //If the device ids are not all known, read them first
        if (!tagName.equals("discovery") && (deviceOEMId == null || deviceModelId == null)) {
            //Standard Template OID - discoveryExt
            String templateName = jason.getTemplateForDeviceOEMId(deviceOEMId, deviceModelId);
            LinkedHashMap<String, String> dictionary = jason.getJsonForTagName("discoveryExt",templateName);
            LinkedHashMap<String, String> oidResponseDictionary = getResponseOidFromDict(dictionary, 3);
            //id
            deviceOEMId = oidResponseDictionary.get("DeviceOEMIdentifier");
            //name
            deviceModelId = oidResponseDictionary.get("DeviceModelIdentifier");
        }

        //Based on id get which template file
        String templateName = jason.getTemplateForDeviceOEMId(deviceOEMId, deviceModelId);

        //Request OID-Discovery tag
        LinkedHashMap<String, String> dictionary = jason.getJsonForTagName(tagName, templateName);

        // If the identifiers are still unknown the template name is null, so the tag is read from
        // the standard template.
        LinkedHashMap<String, String> oidResponseDictionary;
        //increase retries for discoveryExt OIDs
        if (tagName.equals("discoveryExt")) {
            oidResponseDictionary = getResponseOidFromDict(dictionary, 3);
        } else {
            //0 retry for other
            oidResponseDictionary = getResponseOidFromDict(dictionary);
        }

        //Getting Template Based on OID
        //2tier retriving -id & name getting OEMid
        if (tagName.equals("discoveryExt")) {
            String tempDeviceOEMId = oidResponseDictionary.get("DeviceOEMIdentifier");
            String tempDeviceModelId = oidResponseDictionary.get("DeviceModelIdentifier");
            String tempTemplateName = jason.getTemplateForDeviceOEMId(tempDeviceOEMId, tempDeviceModelId);

            // No second tier when the identifiers just read match no template.
            if (tempTemplateName != null) {
                //Get OID from Template
                LinkedHashMap<String, String> tempDictionary = jason.getJsonForTagName(tagName, tempTemplateName);

                //Get resp for OIDs
                LinkedHashMap<String, String> tempOidResponseDictionary = getResponseOidFromDict(tempDictionary, 3);

                //final response data
                Set<String> keys1 = tempOidResponseDictionary.keySet();
                for (String key1 : keys1) {
                    String value = tempOidResponseDictionary.get(key1);
                    // Second-tier values replace first-tier ones under the same key; new keys are
                    // appended at the end.
                    oidResponseDictionary.put(key1, value);
                }
            }
        }
        return oidResponseDictionary;
    }
}
