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

	public ColumnInfo getOrCreateColumnInfo(int column) {
		create(column);
		return getColumnInfo(column);
	}

	public int getColumnWidth(int column) {
		return getWidth(column);
	}
}
