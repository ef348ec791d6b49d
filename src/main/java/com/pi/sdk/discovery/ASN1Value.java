/*
 * Adds the raw value bytes to the inherited tag, length and size.
 */
package com.pi.sdk.discovery;

class ASN1Value extends ASN1Type {
	public byte value[];
}
