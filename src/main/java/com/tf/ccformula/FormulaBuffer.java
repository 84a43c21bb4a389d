package com.tf.ccformula;

import com.tf.ccdoc.CalcBook;

/**
 * Writer of formula token bytes: the compiler appends tokens, the reference shifter rewrites the
 * tokens of a formula in place or copies them into a new buffer. All reading and writing comes
 * from FormulaStream.
 */
public class FormulaBuffer extends FormulaStream {

	/** An empty, growing buffer for the given book. */
	public FormulaBuffer(CalcBook book) {
		super(book, 64);
	}

	/** Wraps existing tokens, which are changed in place. */
	public FormulaBuffer(CalcBook book, byte[] data) {
		super(book, data);
	}

	/** An empty buffer with room for capacity bytes. */
	public FormulaBuffer(CalcBook book, int capacity) {
		super(book, capacity);
	}

	/** Empties the buffer. */
	public void reset() {
		pos = 0;
		limit = 0;
	}

	/** A copy of the bytes written so far. */
	public byte[] getBytes() {
		byte[] b = new byte[length()];
		System.arraycopy(buf, 0, b, 0, b.length);
		return b;
	}

	/** The bytes up to the current position. */
	public byte[] toBytes() {
		byte[] b = new byte[pos];
		System.arraycopy(buf, 0, b, 0, Math.min(pos, buf.length));
		return b;
	}
}
