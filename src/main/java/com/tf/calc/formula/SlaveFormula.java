package com.tf.calc.formula;

import com.tf.ccdoc.CalcBook;

/**
 * The formula of the cells covered by a shared or array formula: one token that points to the
 * top-left cell of the block, where the formula itself is kept.
 */
public final class SlaveFormula {

	/** The id of the token that points to the top-left cell. */
	public static final byte EXP_TOKEN = 1;

	private SlaveFormula() {
	}

	/**
	 * Token bytes: the length of the token stream (5), the pointer token, the row and the column
	 * of the top-left cell, each as two bytes, low byte first.
	 */
	public static byte[] create(CalcBook book, int row, int col) {
		byte[] tokens = new byte[7];
		tokens[0] = 5;
		tokens[1] = 0;
		tokens[2] = EXP_TOKEN;
		tokens[3] = (byte) row;
		tokens[4] = (byte) (row >> 8);
		tokens[5] = (byte) col;
		tokens[6] = (byte) (col >> 8);
		return tokens;
	}
}
