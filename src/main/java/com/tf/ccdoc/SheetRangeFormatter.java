package com.tf.ccdoc;

/** Formats the selection of a sheet as reference text for a range box (see SheetReferenceBuilder). */
public class SheetRangeFormatter {

	public SheetRangeFormatter() {
	}

	/** The reference text of the selection of sheet newSheet; oldSheet is the sheet left. */
	public String format(CalcBook book, int oldSheet, int newSheet) {
		return new SheetReferenceBuilder().build(book, oldSheet, newSheet);
	}
}
