package com.tf.calc.filter;

import java.io.ByteArrayOutputStream;

/**
 * Builds the records of a binary workbook stream: a record body is collected with the write
 * methods and ended by endRecord, which writes the 2-byte id and length before it. Bodies longer
 * than the record limit go on in CONTINUE records.
 */
class BiffRecordOutput {

	static final int MAX_BODY = 8224;
	static final int CONTINUE = 0x003C;

	private final ByteArrayOutputStream stream = new ByteArrayOutputStream(65536);
	private byte[] body = new byte[256];
	private int length;
	private int id;

	/** Offset in the stream where the next record starts. */
	int position() {
		return stream.size();
	}

	void begin(int id) {
		this.id = id;
		length = 0;
	}

	private void ensure(int n) {
		if (length + n > body.length) {
			byte[] b = new byte[Math.max(body.length * 2, length + n + 64)];
			System.arraycopy(body, 0, b, 0, length);
			body = b;
		}
	}

	void writeByte(int v) {
		ensure(1);
		body[length++] = (byte) v;
	}

	void writeShort(int v) {
		ensure(2);
		body[length++] = (byte) v;
		body[length++] = (byte) (v >> 8);
	}

	void writeInt(int v) {
		writeShort(v);
		writeShort(v >>> 16);
	}

	void writeDouble(double d) {
		long v = Double.doubleToLongBits(d);
		writeInt((int) v);
		writeInt((int) (v >>> 32));
	}

	void writeBytes(byte[] b, int off, int n) {
		ensure(n);
		System.arraycopy(b, off, body, length, n);
		length += n;
	}

	/** Offset of the next byte in the body. */
	int bodyLength() {
		return length;
	}

	void setInt(int at, int v) {
		body[at] = (byte) v;
		body[at + 1] = (byte) (v >> 8);
		body[at + 2] = (byte) (v >> 16);
		body[at + 3] = (byte) (v >> 24);
	}

	/** The characters of s with their option byte (8-bit when every character fits). */
	void writeChars(String s) {
		boolean wide = false;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) > 0xFF) {
				wide = true;
				break;
			}
		}
		writeByte(wide ? 1 : 0);
		for (int i = 0; i < s.length(); i++) {
			if (wide) {
				writeShort(s.charAt(i));
			} else {
				writeByte(s.charAt(i));
			}
		}
	}

	/** A string with a 1-byte character count. */
	void writeString8(String s) {
		if (s.length() > 255) {
			s = s.substring(0, 255);
		}
		writeByte(s.length());
		writeChars(s);
	}

	/** A string with a 2-byte character count. */
	void writeString16(String s) {
		writeShort(s.length());
		writeChars(s);
	}

	void endRecord() {
		int off = 0;
		int recordId = id;
		do {
			int n = Math.min(MAX_BODY, length - off);
			stream.write(recordId);
			stream.write(recordId >> 8);
			stream.write(n);
			stream.write(n >> 8);
			stream.write(body, off, n);
			off += n;
			recordId = CONTINUE;
		} while (off < length);
	}

	/** A record with an empty body. */
	void record(int id) {
		begin(id);
		endRecord();
	}

	byte[] toByteArray() {
		return stream.toByteArray();
	}
}
