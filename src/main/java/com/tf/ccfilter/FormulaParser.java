package com.tf.ccfilter;

import java.io.UnsupportedEncodingException;

/**
 * Base of the token converters: reads token bytes from input (from inputPos up to formulaEnd) and
 * writes the converted bytes to output (at outputPos, growing as needed). Values are
 * little-endian.
 */
public abstract class FormulaParser {

	/** Id of the token read last by nextPtg. */
	protected byte ptgId;
	protected byte[] input;
	protected int inputPos;
	protected int inputLength;
	/** End of the tokens in input (the data after it are array constants). */
	protected int formulaEnd;
	protected byte[] output;
	protected int outputPos;

	protected FormulaParser() {
		output = new byte[256];
	}

	protected final boolean hasMoreTokens() {
		return inputPos < formulaEnd && inputPos < input.length;
	}

	/** Reads the next token id into ptgId and copies it to the output. */
	protected final byte nextPtg() {
		ptgId = input[inputPos++];
		writeByte(ptgId);
		return ptgId;
	}

	// ---- input

	protected final byte readByte() {
		return input[inputPos++];
	}

	protected final int readWord() {
		int v = (input[inputPos] & 0xFF) | (input[inputPos + 1] & 0xFF) << 8;
		inputPos += 2;
		return v;
	}

	/** A 4-byte value: a coordinate with its relative flag in bit 31. */
	protected final int readRefValue() {
		int v = (input[inputPos] & 0xFF) | (input[inputPos + 1] & 0xFF) << 8 | (input[inputPos + 2] & 0xFF) << 16
				| (input[inputPos + 3] & 0xFF) << 24;
		inputPos += 4;
		return v;
	}

	protected final void skipBytes(int n) {
		inputPos += n;
	}

	/** byteCount bytes of text (the count byte of a string token, read as unsigned). */
	protected final String readString(int byteCount, String encoding) {
		int n = byteCount & 0xFF;
		String s;
		try {
			s = new String(input, inputPos, n, encoding);
		} catch (UnsupportedEncodingException e) {
			s = new String(input, inputPos, n);
		}
		inputPos += n;
		return s;
	}

	/** Copies n bytes from input to output. */
	protected final void copyBytes(int n) {
		ensure(outputPos + n);
		System.arraycopy(input, inputPos, output, outputPos, n);
		inputPos += n;
		outputPos += n;
	}

	// ---- output

	protected final void ensure(int end) {
		if (end + 16 > output.length) {
			byte[] b = new byte[Math.max(end + 64, output.length * 2)];
			System.arraycopy(output, 0, b, 0, output.length);
			output = b;
		}
	}

	protected final void writeByte(byte b) {
		ensure(outputPos + 1);
		output[outputPos++] = b;
	}

	protected final void writeShort(short v) {
		ensure(outputPos + 2);
		output[outputPos++] = (byte) v;
		output[outputPos++] = (byte) (v >> 8);
	}

	protected final void writeInt(int v) {
		ensure(outputPos + 4);
		output[outputPos++] = (byte) v;
		output[outputPos++] = (byte) (v >> 8);
		output[outputPos++] = (byte) (v >> 16);
		output[outputPos++] = (byte) (v >> 24);
	}

	protected final void writeShortAt(int at, short v) {
		ensure(at + 2);
		output[at] = (byte) v;
		output[at + 1] = (byte) (v >> 8);
	}

	protected final void writeWordAt(int at, int v) {
		writeShortAt(at, (short) v);
	}

	/** A string in the 16-bit form: character count, flag byte 1, UTF-16LE characters. */
	protected final void writeUnicodeString(String s) {
		int n = Math.min(s.length(), 255);
		writeByte((byte) n);
		writeByte((byte) 1);
		for (int i = 0; i < n; i++) {
			writeShort((short) s.charAt(i));
		}
	}

	/**
	 * A string in the 16-bit form with its character count in lengthSize bytes (1 or 2), the flag
	 * byte 1 and the UTF-16LE characters.
	 */
	protected final void writeUnicodeString(String s, int lengthSize) {
		if (lengthSize == 1) {
			writeUnicodeString(s);
			return;
		}
		int n = Math.min(s.length(), 0xFFFF);
		writeShort((short) n);
		writeByte((byte) 1);
		for (int i = 0; i < n; i++) {
			writeShort((short) s.charAt(i));
		}
	}

	/** A string in the 8-bit form: the length in lengthSize bytes (1 or 2), then the bytes. */
	protected final void writeString(String s, int lengthSize) {
		byte[] b;
		try {
			b = s.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			b = s.getBytes();
		}
		int n = lengthSize == 1 ? Math.min(b.length, 255) : b.length;
		if (lengthSize == 1) {
			writeByte((byte) n);
		} else {
			writeShort((short) n);
		}
		ensure(outputPos + n);
		System.arraycopy(b, 0, output, outputPos, n);
		outputPos += n;
	}

	/** Writes d little-endian into b at off. */
	protected static void putDouble(byte[] b, int off, double d) {
		long v = Double.doubleToLongBits(d);
		for (int i = 0; i < 8; i++) {
			b[off + i] = (byte) (v >>> (8 * i));
		}
	}
}
