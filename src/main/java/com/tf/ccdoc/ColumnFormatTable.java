package com.tf.ccdoc;

/**
 * Editable column formats of a sheet.
 */
public class ColumnFormatTable extends ColumnInfoTable {

	public ColumnFormat get(int column) {
		return entry(column);
	}

	public void put(int column, ColumnFormat format) {
		if (column < 0 || column >= COLUMN_COUNT) {
			throw new IndexOutOfBoundsException("column " + column);
		}
		columns[column] = format;
	}

	public void remove(int column) {
		if (column >= 0 && column < COLUMN_COUNT) {
			columns[column] = null;
		}
	}
}
