package com.tf.ccdoc;

/**
 * The column storage a sheet owns; copied whole when a sheet is duplicated.
 */
public class ColumnInfoList extends ColumnFormatTable {

	public ColumnInfoList() {
	}

	/** The stored format of a column as a ColumnInfo (a copy when it is stored as a plain format), or null. */
	public ColumnInfo get(int column) {
		ColumnFormat f = super.get(column);
		if (f == null || f instanceof ColumnInfo) {
			return (ColumnInfo) f;
		}
		return new ColumnInfo(f, column);
	}
}
