package com.pi.sdk.cloud;

/**
 * A byte buffer for one cloud request or response: the bytes in use are _data[_offset .. _offset + _length).
 */
public class CSHttpBuffer {
	public byte[] _data;
	public int _offset;
	public int _length;

	public CSHttpBuffer(int size) {
		_data = new byte[size];
	}
}
