package com.tf.ccdoc;

/**
 * Where a shape sits on a sheet: the cell of its top left corner and of its bottom right corner,
 * each with an offset into the cell. Row offsets run from 0 to {@link #ROW_OFFSET_MAX} (of the
 * row height), column offsets from 0 to {@link #COLUMN_OFFSET_MAX} (of the column width).
 */
public class ShapeAnchor implements Cloneable {

	public static final int ROW_OFFSET_MAX = 256;
	public static final int COLUMN_OFFSET_MAX = 1024;

	private int topRow;
	private int topOffset;
	private int leftColumn;
	private int leftOffset;
	private int bottomRow;
	private int bottomOffset;
	private int rightColumn;
	private int rightOffset;

	public ShapeAnchor(int topRow, int topOffset, int leftColumn, int leftOffset,
			int bottomRow, int bottomOffset, int rightColumn, int rightOffset) {
		this.topRow = topRow;
		this.topOffset = topOffset;
		this.leftColumn = leftColumn;
		this.leftOffset = leftOffset;
		this.bottomRow = bottomRow;
		this.bottomOffset = bottomOffset;
		this.rightColumn = rightColumn;
		this.rightOffset = rightOffset;
	}

	/** An anchor that covers the given cells completely. */
	public ShapeAnchor(CcDocumentRowRange range) {
		this(range.getFirstRow(), 0, range.getFirstColumn(), 0,
			range.getLastRow(), ROW_OFFSET_MAX, range.getLastColumn(), COLUMN_OFFSET_MAX);
	}

	public int getTopRow() {
		return topRow;
	}

	public int getTopOffset() {
		return topOffset;
	}

	public int getLeftColumn() {
		return leftColumn;
	}

	public int getLeftOffset() {
		return leftOffset;
	}

	public int getBottomRow() {
		return bottomRow;
	}

	public int getBottomOffset() {
		return bottomOffset;
	}

	public int getRightColumn() {
		return rightColumn;
	}

	public int getRightOffset() {
		return rightOffset;
	}

	public int getStartRow() {
		return topRow;
	}

	public int getStartCol() {
		return leftColumn;
	}

	public int getEndRow() {
		return bottomRow;
	}

	public int getEndCol() {
		return rightColumn;
	}

	/** Returns a copy moved by the given numbers of rows and columns; offsets stay. */
	public ShapeAnchor moved(int rows, int columns) {
		return new ShapeAnchor(topRow + rows, topOffset, leftColumn + columns, leftOffset,
			bottomRow + rows, bottomOffset, rightColumn + columns, rightOffset);
	}

	/** True when the top left cell lies inside the range. */
	public boolean startsIn(CcDocumentRowRange range) {
		return topRow >= range.getFirstRow() && topRow <= range.getLastRow()
			&& leftColumn >= range.getFirstColumn() && leftColumn <= range.getLastColumn();
	}

	public Object clone() {
		return new ShapeAnchor(topRow, topOffset, leftColumn, leftOffset,
			bottomRow, bottomOffset, rightColumn, rightOffset);
	}

	public boolean equals(Object o) {
		if (!(o instanceof ShapeAnchor)) {
			return false;
		}
		ShapeAnchor a = (ShapeAnchor) o;
		return a.topRow == topRow && a.topOffset == topOffset && a.leftColumn == leftColumn
			&& a.leftOffset == leftOffset && a.bottomRow == bottomRow && a.bottomOffset == bottomOffset
			&& a.rightColumn == rightColumn && a.rightOffset == rightOffset;
	}

	public int hashCode() {
		return ((topRow * 31 + leftColumn) * 31 + bottomRow) * 31 + rightColumn;
	}

	public String toString() {
		return "ShapeAnchor[" + topRow + "/" + topOffset + "," + leftColumn + "/" + leftOffset + " - "
			+ bottomRow + "/" + bottomOffset + "," + rightColumn + "/" + rightOffset + "]";
	}
}
