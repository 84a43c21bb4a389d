package com.tf.ccdoc;

/**
 * Format of a span of columns: first and last column, width, style and options.
 */
public class ColumnFormat extends BaseFormat {

	protected int firstColumn;
	protected int lastColumn;

	public ColumnFormat() {
	}

	public ColumnFormat(int firstColumn, int lastColumn, short width, short style) {
		super(width, style, (short) 0);
		this.firstColumn = firstColumn;
		this.lastColumn = lastColumn;
	}

	public int getFirstColumn() {
		return firstColumn;
	}

	public int getLastColumn() {
		return lastColumn;
	}

	public void setColumns(int first, int last) {
		firstColumn = first;
		lastColumn = last;
	}
}
