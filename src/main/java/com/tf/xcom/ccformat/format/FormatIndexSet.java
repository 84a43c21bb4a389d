package com.tf.xcom.ccformat.format;

/**
 * The fonts addressed by the format indexes of formatted text runs (for example header and
 * footer sections).
 */
public class FormatIndexSet extends CellFormatTable {

	public FormatIndexSet() {
	}

	public FormatIndexSet(CellFormat defaultFont) {
		super(defaultFont);
	}
}
