package com.tf.ccformula;

import com.tf.ccdoc.CalcBook;

/**
 * Token stream for scans over a formula (references, names, functions); reads and writes as
 * FormulaStream.
 */
public class FormulaParseBuffer extends FormulaStream {

	public FormulaParseBuffer(CalcBook book, byte[] data) {
		super(book, data);
	}

	public FormulaParseBuffer(CalcBook book, int capacity) {
		super(book, capacity);
	}
}
