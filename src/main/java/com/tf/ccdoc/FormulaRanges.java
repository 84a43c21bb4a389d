package com.tf.ccdoc;

/** The ranges a formula being edited refers to, in the order they appear. */
public class FormulaRanges extends CellRange {

	private static final long serialVersionUID = 1L;

	public FormulaRanges() {
	}

	public FormulaRanges(int sheet) {
		setSheetIndex(sheet);
	}
}
