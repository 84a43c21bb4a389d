/*
 * Immutable row-and-column pair with value equality, hashing and a text form that shows the row
 * one-based.
 */
package com.tf.ccdoc;

/** The position of a cell: row and column. */
public class CellPosition implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private final int row;
	private final int column;

	public CellPosition(int row, int column) {
		this.row = row;
		this.column = column;
	}

	public int getRow() { return row; }
	public int getColumn() { return column; }
	public int getCol() { return column; }

	public boolean equals(Object o) {
		return o instanceof CellPosition && ((CellPosition) o).row == row && ((CellPosition) o).column == column;
	}

	/**
	 * Example: row 2, column 3 hashes to 2*257+3 = 519; row 0 column 257 and row 1 column 0 both
	 * give 257, which equals still tells apart.
	 */
	public int hashCode() { return row * 257 + column; }

	public String toString() { return CcDocumentRowRange.columnLetters(column) + (row + 1); }
}
