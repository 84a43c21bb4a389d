package com.tf.ccformula;

import com.tf.ccdoc.CalcBook;

/**
 * Writer for small token sequences built by hand; toBytes returns what was written.
 */
public class PtgEncoder extends FormulaBuffer {

	public PtgEncoder(CalcBook book, int capacity) {
		super(book, capacity);
	}
}
