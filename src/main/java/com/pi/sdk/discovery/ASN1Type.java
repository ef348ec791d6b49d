/*
 * Holds a type tag with its length and size, and tag constants for sequence, integer, OID, octet
 * string, null and three PDU kinds; new instances start at type -1, length 0, size 2.
 */
package com.pi.sdk.discovery;

class ASN1Type {
		//types
		public byte type;
	    public int length;
	    public int size;
	    public static final byte ASN1SEQUENCE = 0x30;
	    public static final byte ASN1INTEGER = 0x2;
	    public static final byte ASN1OID = 0x6;
	    public static final byte ASN1OCTETSTRING = 0x4;
	    public static final byte ASN1NULL = 0x5;
	    public static final byte ASN1GETREQUESTPDU = (byte) 0xA0; 
	    public static final byte ASN1GETRESPONSEPDU = (byte)0xA2; 
	    public static final byte SETREQUESTPDU = (byte)0xA3; 
	    
	    public ASN1Type() {
	        type = -1;
	        length = 0;
	        size = 2;
	    }
	}
