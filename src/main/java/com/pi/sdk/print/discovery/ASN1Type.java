/*
 * Holds one ASN.1 element header, a type tag and a length, plus the BER tag bytes used in SNMP
 * messages.
 */
package com.pi.sdk.print.discovery;

class ASN1Type {

	public static final byte ASN1INTEGER = 0x02;
	public static final byte ASN1OCTETSTRING = 0x04;
	public static final byte ASN1NULL = 0x05;
	public static final byte ASN1OID = 0x06;
	public static final byte ASN1SEQUENCE = 0x30;
	/**
	 * PDU tags are above 0x7F, so they need a cast to fit in a byte.
	 */
	public static final byte ASN1GETREQUESTPDU = (byte) 0xA0;
	public static final byte SETREQUESTPDU = (byte) 0xA3;
	public static final byte ASN1GETRESPONSEPDU = (byte) 0xA2;

	public byte type = -1;
	public int length = 0;
	public int size = 2;
}
