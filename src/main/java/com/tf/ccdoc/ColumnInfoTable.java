package com.tf.ccdoc;

/**
 * Column information of a sheet: the stored entry of a column and its width.
 */
public class ColumnInfoTable extends ColumnFormats {

	/** The column's entry, or null when the column uses the defaults. */
	public ColumnInfo getColumnInfo(int column) {
		ColumnFormat f = entry(column);
		if (f == null || f instanceof ColumnInfo) {
			return (ColumnInfo) f;
		}
		ColumnInfo info = new ColumnInfo(f, column);
		columns[column] = info;
		return info;
	}

	/** Stores the entry of a column. */
	public void setColumnInfo(int column, ColumnInfo info) {
		if (column < 0 || column >= COLUMN_COUNT) {
			throw new IndexOutOfBoundsException("column " + column);
		}
		columns[column] = info;
	}

	public ColumnInfo getOrCreateColumnInfo(int column) {
		create(column);
		return getColumnInfo(column);
	}

	/** The width of a column in twips. */
	public short getColumnWidth(int column) {
		return (short) getWidth(column);
	}
}
