package com.tf.ccdoc;

/** A cell address: row and column (e.g. the last cell a sheet can hold). */
public class CellAddress implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private final int row;
	private final int column;

	public CellAddress(int row, int column) {
		this.row = row;
		this.column = column;
	}

	public int getRow() { return row; }
	public int getColumn() { return column; }
	public int getCol() { return column; }

	public boolean equals(Object o) {
		return o instanceof CellAddress && ((CellAddress) o).row == row && ((CellAddress) o).column == column;
	}

	public int hashCode() { return row * 257 + column; }

	public String toString() { return CcDocumentRowRange.columnLetters(column) + (row + 1); }
}
