package com.pi.sdk.print.renderer.image.encode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * ASCII85 encoder for PostScript's ASCII85Decode filter. Each complete group of 4 bytes is written
 * to the wrapped stream at once as 5 characters '!'..'u' ('z' for 4 zero bytes), with a line
 * break every 80 characters. close() writes the last partial group and the end marker "~>".
 */
public class CSASCII85Encode extends OutputStream {
	private static final int LINE_LENGTH = 80;

	private OutputStream _out;
	private byte[] _group = new byte[4];
	private int _groupLength = 0;
	private byte[] _encoded = new byte[5];
	private int _lineLength = 0;

	public CSASCII85Encode(OutputStream out) {
		_out = out;
	}

	public void write(int b) throws IOException {
		_group[_groupLength++] = (byte) b;
		if (_groupLength == 4) {
			writeGroup(4);
		}
	}

	public void write(byte[] data, int offset, int length) throws IOException {
		for (int i = offset; i < offset + length; i++) {
			write(data[i]);
		}
	}

	/** Complete groups are already written; only the wrapped stream is flushed. */
	public void flush() throws IOException {
		_out.flush();
	}

	public void close() throws IOException {
		if (_groupLength > 0) {
			writeGroup(_groupLength);
		}
		_out.write('~');
		_out.write('>');
		_out.flush();
		_out.close();
	}

	/**
	 * Encodes the first count bytes of the group (the rest taken as 0) into count + 1 characters.
	 */
	private void writeGroup(int count) throws IOException {
		for (int i = count; i < 4; i++) {
			_group[i] = 0;
		}
		long value = ((_group[0] & 0xFFL) << 24) | ((_group[1] & 0xFF) << 16) | ((_group[2] & 0xFF) << 8) | (_group[3] & 0xFF);
		int length = count + 1;
		if (count == 4 && value == 0) {
			_encoded[0] = 'z';
			length = 1;
		} else {
			for (int i = 4; i >= 0; i--) {
				_encoded[i] = (byte) ('!' + value % 85);
				value /= 85;
			}
		}
		_out.write(_encoded, 0, length);
		_groupLength = 0;
		_lineLength += length;
		if (_lineLength >= LINE_LENGTH) {
			_out.write('\n');
			_lineLength = 0;
		}
	}
}
