/*
 * A stored format for one column or a column span; the last constructor turns any ColumnFormat
 * into an entry for a single column.
 */
package com.tf.ccdoc;

/**
 * Stored format of one column of a sheet.
 */
public class ColumnInfo extends ColumnFormat {

	public ColumnInfo() {
	}

	public ColumnInfo(int column, short width, short style) {
		super(column, column, width, style);
	}

	public ColumnInfo(int firstColumn, int lastColumn, short width, short style) {
		super(firstColumn, lastColumn, width, style);
	}

	public ColumnInfo(ColumnFormat f, int column) {
		super(column, column, f.getSize(), f.getStyle());
		// Copied separately because the ColumnFormat constructor always sets options to 0.
		options = f.getOptions();
	}
}
