/*
 * Holds an immutable split point of a window as a row and column, with value equality.
 */
package com.tf.ccdoc;

/** Where a window is split: the row and column of the split point. */
public class SplitPosition implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private final int row;
	private final int column;

	public SplitPosition(int row, int column) {
		this.row = row;
		this.column = column;
	}

	public int getRow() { return row; }
	public int getColumn() { return column; }
	/**
	 * Alias of getColumn.
	 */
	public int getCol() { return column; }

	public boolean equals(Object o) {
		return o instanceof SplitPosition && ((SplitPosition) o).row == row && ((SplitPosition) o).column == column;
	}

	/**
	 * Multiplying the row by 257 spreads rows apart so nearby split points seldom share a hash.
	 */
	public int hashCode() { return row * 257 + column; }

	/**
	 * The row is zero-based in the field and shown one-based, so row 4 prints as 5 after the
	 * column letters.
	 */
	public String toString() { return CcDocumentRowRange.columnLetters(column) + (row + 1); }
}
