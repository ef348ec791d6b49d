/*
 * Holds a parsed ASN.1 integer value with its length and size.
 */
package com.pi.sdk.print.discovery;

class ASN1Integer
{
  public int length = -1;
  public int value = 0;
  public int size = 2;
}
