package com.tf.xcom.format.parser;

/**
 * Reads a parsed formula token stream (bytes) in order: single token bytes and little-endian
 * 16-bit values.
 */
public class TokenReader {

	private final byte[] tokens;
	private int pos;

	public TokenReader(byte[] tokens) {
		this.tokens = tokens == null ? new byte[0] : tokens;
		this.pos = 0;
	}

	/** Moves the position on by n bytes. */
	public void skip(int n) {
		pos += n;
	}

	/** The byte at the position, then moves on by one. */
	public byte readToken() {
		check(1);
		return tokens[pos++];
	}

	/** The unsigned little-endian 16-bit value at the position, then moves on by two. */
	public int readShort() {
		check(2);
		int v = (tokens[pos] & 0xff) | ((tokens[pos + 1] & 0xff) << 8);
		pos += 2;
		return v;
	}

	public int getPosition() {
		return pos;
	}

	public void setPosition(int position) {
		pos = position;
	}

	public boolean hasMore() {
		return pos < tokens.length;
	}

	private void check(int n) {
		if (pos < 0 || pos + n > tokens.length) {
			throw new ArrayIndexOutOfBoundsException("token position " + pos + " of " + tokens.length);
		}
	}
}
