/*
 * Plain holder of length, value and size, initialised to -1, 0 and 2.
 */
package com.pi.sdk.discovery;

class ASN1Integer {
		public int length;
		public int value;			
		public int size;
		public ASN1Integer() {
			length = -1;
			value = 0;			
			size = 2;
		}
	}
