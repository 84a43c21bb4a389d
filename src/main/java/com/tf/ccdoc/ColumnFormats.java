package com.tf.ccdoc;

/**
 * Column formats of a sheet by column index, with the span of columns that have their own format.
 */
public class ColumnFormats extends ColumnWidthTable {

	/** The stored entry of a column as a ColumnInfo (converted in place), or null for the defaults. */
	public ColumnInfo getColumn(int column) {
		ColumnFormat f = entry(column);
		if (f == null || f instanceof ColumnInfo) {
			return (ColumnInfo) f;
		}
		ColumnInfo info = new ColumnInfo(f, column);
		columns[column] = info;
		return info;
	}

	public short getStyleIndex(int column) {
		ColumnFormat f = entry(column);
		return f == null ? defaultStyle : f.getStyle();
	}

	public int getFirstColumn() {
		for (int c = 0; c < COLUMN_COUNT; c++) {
			if (columns[c] != null) {
				return c;
			}
		}
		return -1;
	}

	public int getLastColumn() {
		for (int c = COLUMN_COUNT - 1; c >= 0; c--) {
			if (columns[c] != null) {
				return c;
			}
		}
		return -1;
	}

	public int getCount() {
		int n = 0;
		for (int c = 0; c < COLUMN_COUNT; c++) {
			if (columns[c] != null) {
				n++;
			}
		}
		return n;
	}
}
