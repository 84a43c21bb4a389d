package com.tf.ccdoc;

/**
 * The column storage a sheet owns; copied whole when a sheet is duplicated.
 */
public class ColumnInfoList extends ColumnFormatTable {

	public ColumnInfoList() {
	}

	/** The stored format of a column as a ColumnInfo, or null when the column uses the defaults. */
	public ColumnInfo get(int column) {
		return getColumnInfo(column);
	}
}
