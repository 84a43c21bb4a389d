package com.tf.ccdoc;

/**
 * The column storage a sheet owns; copied whole when a sheet is duplicated.
 */
public class ColumnInfoList extends ColumnFormatTable {

	public ColumnInfoList() {
	}
}
