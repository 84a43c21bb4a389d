package com.tf.ccdoc;

/** Builds the range text of a chart data range box from a sheet's selection (see SheetReferenceBuilder). */
public class RangeTextBuilder {

	public RangeTextBuilder() {
	}

	/** The reference text of the selection of sheet newSheet; oldSheet is the sheet left. */
	public String build(CalcBook book, int oldSheet, int newSheet) {
		return new SheetReferenceBuilder().build(book, oldSheet, newSheet);
	}
}
