/*
 * Adds the raw content bytes to an ASN.1 tag and length.
 */
package com.pi.sdk.print.discovery;

class ASN1Value extends ASN1Type
{
  public byte[] value;
}
