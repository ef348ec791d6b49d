package com.pi.sdk.print.discovery;

/**
 * This class provides the methods to create the SNMP packets.
 * 
 */
class SNMPProto
{
	private String _request;
	private String _community;
	private String _oid;

	/**
	 * This constructor initializes the String variables.
	 * @param req
	 * @param comm
	 * @param oid
	 */
	public SNMPProto(final String req, final String comm, final String oid)
	{
		_request = req;
		_community = comm;
		_oid = oid;
	}
	
	/**
	 * Fixed part of the SNMP packet length, excluding community and oid bytes.
	 */
	private static final int INITLENGTH = 24;
	
	/**
	 * This method create SNMP packet.
	 * @return
	 */
	public byte[] getSNMPGetpacket() {
		int oidValIndex=0;
		final byte[] packet = new byte[1024];
		final byte[] mib = new byte[1024];
		final int communityLength = _community.length();
		final String[] oidvals = split(_oid, ".");

		// first two parts of oid (1.3) are encoded in a single byte
		mib[oidValIndex++] = 43;
		int i; 
		// rest of oid encoded in possibly multiple bytes
		for (i=2; i < oidvals.length; i++) {
			final int temp = Integer.parseInt(oidvals[i]);
			if (temp > 127) {
				int shift = 28;
				while ((temp >> shift) == 0) {
					shift -= 7;
				}
				for (; shift > 0; shift -= 7) {
					mib[oidValIndex++] = (byte) (((temp >> shift) & 0x7F) | 0x80);  // set high bit
				}
				mib[oidValIndex++] = (byte) (temp & 0x7F);
			}
			else {
				mib[oidValIndex++] = (byte) temp;
			}
		}

		final int origOIDvalIndex = oidValIndex; // used to make header length 
		final int packetLen = communityLength + INITLENGTH + oidValIndex;

		int pos=0;

		packet[pos++] = 48; // universal Sequence

		// Sequence length
		packet[pos++] = (byte) packetLen;

		// snmp version is v1 = 0
		packet[pos++] = 2; // integer
		packet[pos++] = 1; 
		packet[pos++] = 0;

		packet[pos++] = 4; // universal string
		packet[pos++] = (byte) communityLength;
		final byte[] data = _community.getBytes();
		for (i=0; i < data.length; i++) {
			packet[pos++] = data[i];
		}

		if("get".equals(_request))
		{
			packet[pos++] = (byte) 0xa0; // GetRequest
		}
		else
		{
			packet[pos++] = (byte) 0xa1; // GetNextRequest
		}

		packet[pos++] = (byte) (oidValIndex+17); // PDU length
		packet[pos++] = 2;
		packet[pos++] = 1;
		packet[pos++] = 1; // request ID

		packet[pos++] = 2;
		packet[pos++] = 1;
		packet[pos++] = 0; // error status ok

		packet[pos++] = 2;
		packet[pos++] = 1;
		packet[pos++] = 0; // error index ok

		packet[pos++] = 48; // universal Sequence

		packet[pos++] = (byte) (oidValIndex+6); // variable bindings length

		packet[pos++] = 48; // universal Sequence
		packet[pos++] = (byte) (oidValIndex+4); // variable binding length

		packet[pos++] = 6; // oid type
		packet[pos++] = (byte) origOIDvalIndex; // oid length
		for (i=0; i < origOIDvalIndex; i++) {
			packet[pos++] = mib[i]; // oid values
		}

		packet[pos++] = 5; // universal null
		packet[pos++] = 0; 
		return packet;
	}

	/**
	 * This method Reads  Integer array.
	 * @param buf
	 * @param pos
	 * @return
	 * @throws Exception 
	 */

	public ASN1Integer readInteger(final byte[] buf, int pos) throws Exception
	{
		final ASN1Integer result = new ASN1Integer();
		if (buf[pos++] != 2) { // universal integer type
			throw new Exception("Not an integer");
		}
		result.length = buf[pos++];
		for (int i=0; i < result.length; i++) {
			result.value = (result.value << 8) | buf[pos++];
		}
		return result;
	}

	/**
	 * This method Reads ASN1Type array.
	 * @param buf
	 * @param pos
	 * @return
	 */

	public ASN1Type readASN1Type(final byte[] buf, int pos)
	{
		final ASN1Type result = new ASN1Type();
		result.type = buf[pos++];

		int length = 1;
		if ((buf[pos] & 0x80) > 0) {
			length = buf[pos] & 0x7f;
			result.size += length;
			pos++;
		}

		for (int i = 0; i < length; i++) {
			int tempInt = buf[pos] & 0x7f; 
			if (buf[pos] < 0) {
				tempInt = tempInt + 128;
			}
			result.length = (result.length << 8) + tempInt;

			pos++;
		}
		return result;
	}

	/**
	 * This method Reads ASN1Value.
	 * @param buf
	 * @param pos
	 * @return
	 */

	public ASN1Value readASN1Value(final byte[] buf, int pos)
	{
		final ASN1Value result = new ASN1Value();
		result.type = buf[pos++];

		int length = 1;
		if ((buf[pos] & 0x80) > 0) {
			length = buf[pos] & 0x7f;
			result.size += length;
			pos++;
		}

		for (int i = 0; i < length; i++) {
			int tempInt = buf[pos] & 0x7f; 
			if (buf[pos] < 0) {
				tempInt = tempInt + 128;
			}
			result.length = (result.length << 8) + tempInt;

			pos++;
		}
		final int available = Math.max(0, buf.length - pos);
		if (result.length < 0 || result.length > available) {
			result.length = available;
		}
		result.value = new byte[result.length];
		System.arraycopy(buf, pos, result.value, 0, result.length);

		return result;
	}

	/**
	 * This method get the OID value from SNMP packet.
	 * @param buf
	 * @return
	 * @throws Exception 
	 */

	public ASN1Value getOIDValueFromSNMPPacket(final byte[] buf) throws Exception
	{
		// sequence type
		int pos = 0;
		final ASN1Type seq = readASN1Type(buf, pos);
		if (seq.type != 48) {
			throw new Exception("Not SNMP packet");
		}
		pos = pos + seq.size;

		// check if version is correct
		final ASN1Integer version = readInteger(buf, pos);
		if (version.value != 0) {
			throw new Exception("Not SNMP v1 packet");
		}
		pos = pos + version.size + version.length;

		// skip past community string
		final ASN1Type community = readASN1Type(buf, pos);
		if (community.type != 4) {
			throw new Exception("Community string not found");
		}
		pos = pos + community.size + community.length;

		// PDU type
		final ASN1Type pdu = readASN1Type(buf, pos);
		if (pdu.type != -94) // -94 = a2, snmp response pdu
		{
			throw new Exception("Not a SNMP response PDU");
		}
		pos = pos + pdu.size;

		// Request ID
		final ASN1Integer requestID = readInteger(buf, pos);
		pos = pos + requestID.size + requestID.length;


		// Error Status
		final ASN1Integer error = readInteger(buf, pos);
		if (error.value != 0) {
			throw new Exception("SNMP Error " + error.value);
		}
		pos = pos + error.size + error.length;

		//      Error Index
		final ASN1Integer errorIndex = readInteger(buf, pos);
		pos = pos + errorIndex.size + errorIndex.length;


		// variable bindings
		ASN1Type variable = null;
		while (pos < (2 + seq.length)) {
			variable = readASN1Type(buf, pos);
			if (variable.type == 48) { // universal seq type
				pos = pos + variable.size;
			}
			else {
				break;
			}
		}

		if (variable == null || variable.type != 6){ // must be oid
			throw new Exception("SNMP OID not found");
		}

		pos = pos + variable.size + variable.length;

		final ASN1Value value = readASN1Value(buf, pos);

		return value;
	}

	/**
	 * This method split values with delimiter.
	 * @param strString
	 * @param strDelimiter
	 * @return
	 */
	public String[] split(String strString, final String strDelimiter) {
		int iOccurrences = 0;
		int iIndexOfInnerString = 0;
		int iIndexOfDelimiter = 0;
		int iCounter = 0;

		if (strString == null) {
			throw new IllegalArgumentException("Input string cannot be null.");
		}
		if (strDelimiter == null || strDelimiter.length() <= 0) {
			throw new IllegalArgumentException("Delimeter cannot be null or empty.");
		}

		if (strString.startsWith(strDelimiter)) {
			strString = strString.substring(strDelimiter.length());
		}

		if (!strString.endsWith(strDelimiter)) {
			strString += strDelimiter;
		}

		while ((iIndexOfDelimiter = strString.indexOf(strDelimiter,
				iIndexOfInnerString)) != -1) {

			iOccurrences += 1;
			iIndexOfInnerString = iIndexOfDelimiter + strDelimiter.length();
		}

		final String[] strArray = new String[iOccurrences];
		iIndexOfInnerString = 0;
		iIndexOfDelimiter = 0;

		while ((iIndexOfDelimiter = strString.indexOf(strDelimiter,
				iIndexOfInnerString)) != -1) {

			strArray[iCounter] = strString.substring(iIndexOfInnerString,
					iIndexOfDelimiter);
			iIndexOfInnerString = iIndexOfDelimiter + strDelimiter.length();
			iCounter += 1;
		}

		return strArray;
	}
}
