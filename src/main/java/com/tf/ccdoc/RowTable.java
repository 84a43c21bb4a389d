package com.tf.ccdoc;

/**
 * The row headers of a sheet by row index.
 */
public class RowTable {

	private final ActiveSheet sheet;

	public RowTable(ActiveSheet sheet) {
		this.sheet = sheet;
	}

	/** Header of a stored row, or null when the row is not stored. */
	public Row getRow(int row) {
		CellRow r = sheet.getRow(row);
		return r == null ? null : r.getInfo();
	}

	public int getFirstRow() {
		return sheet.getFirstRow();
	}

	public int getLastRow() {
		return sheet.getLastRow();
	}
}
