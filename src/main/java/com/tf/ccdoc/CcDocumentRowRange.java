package com.tf.ccdoc;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A rectangular block of cells on one sheet: first/last row and column (zero based, rows 0..65535,
 * columns 0..255) plus a relative flag for each corner part as it is written in a reference
 * ("A1" relative, "$A$1" absolute). The many getter names are synonyms used by different callers.
 */
public class CcDocumentRowRange implements AreaReference, Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	public static final int MAX_ROW = 65535;
	public static final int MAX_COLUMN = 255;

	private int firstRow;
	private int firstCol;
	private int lastRow;
	private int lastCol;
	private boolean firstRowRel = true;
	private boolean firstColRel = true;
	private boolean lastRowRel = true;
	private boolean lastColRel = true;

	public CcDocumentRowRange() {
	}

	public CcDocumentRowRange(int firstRow, int firstCol, int lastRow, int lastCol) {
		this.firstRow = firstRow;
		this.firstCol = firstCol;
		this.lastRow = lastRow;
		this.lastCol = lastCol;
	}

	public CcDocumentRowRange(boolean firstRowRel, int firstRow, boolean firstColRel, int firstCol,
			boolean lastRowRel, int lastRow, boolean lastColRel, int lastCol) {
		this(firstRow, firstCol, lastRow, lastCol);
		this.firstRowRel = firstRowRel;
		this.firstColRel = firstColRel;
		this.lastRowRel = lastRowRel;
		this.lastColRel = lastColRel;
	}

	public CcDocumentRowRange(CcDocumentRowRange r) {
		copyFrom(r);
	}

	// ---- core accessors (subclasses holding several areas override these) ----

	public int getFirstRow() { return firstRow; }
	public int getFirstColumn() { return firstCol; }
	public int getLastRow() { return lastRow; }
	public int getLastColumn() { return lastCol; }

	public void setFirstRow(int row) { firstRow = row; }
	public void setFirstColumn(int col) { firstCol = col; }
	public void setLastRow(int row) { lastRow = row; }
	public void setLastColumn(int col) { lastCol = col; }

	// ---- synonyms ----

	public int getFirstCol() { return getFirstColumn(); }
	public int getLastCol() { return getLastColumn(); }
	public int getTop() { return getFirstRow(); }
	public int getLeft() { return getFirstColumn(); }
	public int getBottom() { return getLastRow(); }
	public int getRight() { return getLastColumn(); }
	public int getStartRow() { return getFirstRow(); }
	public int getStartColumn() { return getFirstColumn(); }
	public int getStartCol() { return getFirstColumn(); }
	public int getEndRow() { return getLastRow(); }
	public int getEndColumn() { return getLastColumn(); }
	public int getEndCol() { return getLastColumn(); }
	public int getFromRow() { return getFirstRow(); }
	public int getFromColumn() { return getFirstColumn(); }
	public int getToRow() { return getLastRow(); }
	public int getToColumn() { return getLastColumn(); }
	public int getMinRow() { return Math.min(getFirstRow(), getLastRow()); }
	public int getMinCol() { return Math.min(getFirstColumn(), getLastColumn()); }
	public int getMaxRow() { return Math.max(getFirstRow(), getLastRow()); }
	public int getMaxCol() { return Math.max(getFirstColumn(), getLastColumn()); }
	/** The lower right cell of the range. */
	public CellAddress getMaxCell() { return new CellAddress(getMaxRow(), getMaxCol()); }
	public int getRow() { return getFirstRow(); }
	public int getCol() { return getFirstColumn(); }
	public int getColumn() { return getFirstColumn(); }
	public int getRowIndex() { return getFirstRow(); }
	public int getColumnIndex() { return getFirstColumn(); }
	/** Sort key of row ordered lists: the first row. */
	public int getIndex() { return getFirstRow(); }
	/** Sort key of column ordered lists: the first column. */
	public int getPosition() { return getFirstColumn(); }
	/** Start of a row span (row ranges of a selection). */
	public int getStart() { return getFirstRow(); }
	public int getEnd() { return getLastRow(); }

	public void setFirstCol(int col) { setFirstColumn(col); }
	public void setLastCol(int col) { setLastColumn(col); }
	public void setTop(int row) { setFirstRow(row); }
	public void setLeft(int col) { setFirstColumn(col); }
	public void setBottom(int row) { setLastRow(row); }
	public void setRight(int col) { setLastColumn(col); }
	public void setStartRow(int row) { setFirstRow(row); }
	public void setStartColumn(int col) { setFirstColumn(col); }
	public void setEndRow(int row) { setLastRow(row); }
	public void setEndColumn(int col) { setLastColumn(col); }

	public void setFromRow(int row) { setFirstRow(row); }
	public void setFromColumn(int col) { setFirstColumn(col); }
	public void setToRow(int row) { setLastRow(row); }
	public void setToColumn(int col) { setLastColumn(col); }
	public void setCols(int first, int last) { setColumns(first, last); }
	public void setRowSpan(int first, int last) { setRows(first, last); }
	public void setColumnSpan(int first, int last) { setColumns(first, last); }

	/** Sets corners and relative flags (as the 8 argument constructor). */
	public void setArea(boolean firstRowRel, int firstRow, boolean firstColRel, int firstCol,
			boolean lastRowRel, int lastRow, boolean lastColRel, int lastCol) {
		set(firstRow, firstCol, lastRow, lastCol);
		this.firstRowRel = firstRowRel;
		this.firstColRel = firstColRel;
		this.lastRowRel = lastRowRel;
		this.lastColRel = lastColRel;
	}

	/** Cuts the range to rows first..last. */
	public void clipRows(int first, int last) {
		setRows(Math.max(getFirstRow(), first), Math.min(getLastRow(), last));
	}

	/** Cuts the range to columns first..last. */
	public void clipColumns(int first, int last) {
		setColumns(Math.max(getFirstColumn(), first), Math.min(getLastColumn(), last));
	}

	public int getRowCount() { return getLastRow() - getFirstRow() + 1; }
	public int getColumnCount() { return getLastColumn() - getFirstColumn() + 1; }
	public int getColCount() { return getColumnCount(); }
	/** The rows of the range as a span. */
	public com.tf.xcom.ccutil.Span getRowSpan() { return new com.tf.xcom.ccutil.Span(getFirstRow(), getLastRow()); }
	public int getColSpan() { return getColumnCount(); }
	/** The columns of the range as a span. */
	public com.tf.xcom.ccutil.Span getColumnSpan() { return new com.tf.xcom.ccutil.Span(getFirstColumn(), getLastColumn()); }
	public int getHeight() { return getRowCount(); }
	public int getWidth() { return getColumnCount(); }
	public int getCellCount() { return getRowCount() * getColumnCount(); }

	public void setRows(int first, int last) {
		setFirstRow(first);
		setLastRow(last);
	}

	public void setColumns(int first, int last) {
		setFirstColumn(first);
		setLastColumn(last);
	}

	public void set(int firstRow, int firstCol, int lastRow, int lastCol) {
		setFirstRow(firstRow);
		setFirstColumn(firstCol);
		setLastRow(lastRow);
		setLastColumn(lastCol);
	}

	public void setBounds(int firstRow, int firstCol, int lastRow, int lastCol) {
		set(firstRow, firstCol, lastRow, lastCol);
	}

	public void setRange(int firstRow, int firstCol, int lastRow, int lastCol) {
		set(firstRow, firstCol, lastRow, lastCol);
	}

	public void setCell(int row, int col) {
		set(row, col, row, col);
	}

	/** Makes the range span whole rows given by their numbers as typed (1-based), first..last. */
	public static void setRows(CcDocumentRowRange r, int first, int last) {
		first = Math.max(1, Math.min(first, MAX_ROW + 1));
		last = Math.max(1, Math.min(last, MAX_ROW + 1));
		parse(r, 0, 0, first + ":" + last, false);
	}

	/** Makes the range span whole columns first..last (all rows). */
	public static void setColumns(CcDocumentRowRange r, int first, int last) {
		r.set(0, Math.min(first, last), MAX_ROW, Math.max(first, last));
	}

	// ---- relative flags ----

	public boolean isFirstRowRelative() { return firstRowRel; }
	public boolean isFirstColumnRelative() { return firstColRel; }
	public boolean isLastRowRelative() { return lastRowRel; }
	public boolean isLastColumnRelative() { return lastColRel; }
	public boolean isFirstColRelative() { return firstColRel; }
	public boolean isLastColRelative() { return lastColRel; }
	public boolean isFirstRowAbsolute() { return !firstRowRel; }
	public boolean isFirstColumnAbsolute() { return !firstColRel; }
	public boolean isLastRowAbsolute() { return !lastRowRel; }
	public boolean isLastColumnAbsolute() { return !lastColRel; }

	public void setFirstRowRelative(boolean b) { firstRowRel = b; }
	public void setFirstColumnRelative(boolean b) { firstColRel = b; }
	public void setLastRowRelative(boolean b) { lastRowRel = b; }
	public void setLastColumnRelative(boolean b) { lastColRel = b; }
	public void setFirstColRelative(boolean b) { firstColRel = b; }
	public void setLastColRelative(boolean b) { lastColRel = b; }

	/** Makes all four parts absolute (true) or relative (false). */
	public void setAbsolute(boolean absolute) {
		firstRowRel = firstColRel = lastRowRel = lastColRel = !absolute;
	}

	public boolean isAbsolute() {
		return !firstRowRel && !firstColRel && !lastRowRel && !lastColRel;
	}

	// ---- shape tests ----

	public boolean isSingleCell() { return getFirstRow() == getLastRow() && getFirstColumn() == getLastColumn(); }
	public boolean isSingleRow() { return getFirstRow() == getLastRow(); }
	public boolean isSingleColumn() { return getFirstColumn() == getLastColumn(); }
	public boolean isSingleCol() { return isSingleColumn(); }
	/** One column high range: a vertical strip. */
	public boolean isVerticalRange() { return isSingleColumn(); }
	/** One row high range: a horizontal strip. */
	public boolean isHorizontalRange() { return isSingleRow(); }

	/** True when the range spans all columns, i.e. whole rows. */
	public boolean isEntireRows() { return getFirstColumn() <= 0 && getLastColumn() >= MAX_COLUMN; }
	/** True when the range spans all rows, i.e. whole columns. */
	public boolean isEntireColumns() { return getFirstRow() <= 0 && getLastRow() >= MAX_ROW; }
	public boolean isEntireSheet() { return isEntireRows() && isEntireColumns(); }
	/** True when the range reaches past the first or last column of a sheet. */
	public boolean isColumnOutOfBounds() { return getFirstColumn() < 0 || getLastColumn() > MAX_COLUMN; }
	/** True when the range reaches past the first or last row of a sheet. */
	public boolean isRowOutOfBounds() { return getFirstRow() < 0 || getLastRow() > MAX_ROW; }
	public boolean isEntireRow() { return isEntireRows(); }
	public boolean isEntireColumn() { return isEntireColumns(); }
	public boolean isWholeRow() { return isEntireRows(); }
	public boolean isWholeRows() { return isEntireRows(); }
	public boolean isWholeColumn() { return isEntireColumns(); }
	public boolean isWholeColumns() { return isEntireColumns(); }
	public boolean isWholeSheet() { return isEntireSheet(); }
	public boolean isFullRows() { return isEntireRows(); }
	public boolean isFullColumns() { return isEntireColumns(); }
	public boolean isRowBand() { return isEntireRows(); }
	public boolean isColumnBand() { return isEntireColumns(); }
	/** A strip one row high, or one column wide (as the fills of CellRangeApplier take them). */
	public boolean isRowBlock() { return getFirstRow() == getLastRow(); }
	public boolean isColumnBlock() { return getFirstColumn() == getLastColumn(); }

	/** First corner after the last one in either direction. */
	public boolean isReversed() { return getFirstRow() > getLastRow() || getFirstColumn() > getLastColumn(); }

	/** No cell at all (e.g. the intersection of two disjoint ranges). */
	public boolean isEmpty() { return isReversed(); }

	/** Inside the sheet and not reversed. */
	public boolean isValid() {
		return getFirstRow() >= 0 && getFirstColumn() >= 0 && getLastRow() <= MAX_ROW && getLastColumn() <= MAX_COLUMN
				&& !isReversed();
	}

	/** Swaps reversed corners so first <= last. */
	public void normalize() {
		int r1 = getFirstRow(), r2 = getLastRow(), c1 = getFirstColumn(), c2 = getLastColumn();
		if (r1 > r2) {
			setRows(r2, r1);
			boolean b = firstRowRel; firstRowRel = lastRowRel; lastRowRel = b;
		}
		if (c1 > c2) {
			setColumns(c2, c1);
			boolean b = firstColRel; firstColRel = lastColRel; lastColRel = b;
		}
	}

	/** Chart data laid out in rows: the range is wider than it is high. */
	public boolean isRowOriented() { return getColumnCount() > getRowCount(); }

	/** Whole rows or whole columns. */
	public boolean isWholeRange() { return isEntireRows() || isEntireColumns(); }

	/** Used by autofill: a single cell head fills only known series. */
	public boolean getShape() { return isSingleCell(); }

	public Size getSize() { return new Size(getRowCount(), getColumnCount()); }

	public Bounds getRowBounds() { return new Bounds(getFirstRow(), getLastRow()); }
	public Bounds getColumnBounds() { return new Bounds(getFirstColumn(), getLastColumn()); }
	public Bounds getRowRange() { return getRowBounds(); }
	public Bounds getColumnRange() { return getColumnBounds(); }

	public boolean hasSameRows(CcDocumentRowRange r) { return getFirstRow() == r.getFirstRow() && getLastRow() == r.getLastRow(); }
	public boolean hasSameColumns(CcDocumentRowRange r) { return getFirstColumn() == r.getFirstColumn() && getLastColumn() == r.getLastColumn(); }
	public boolean hasSameShape(CcDocumentRowRange r) { return getRowCount() == r.getRowCount() && getColumnCount() == r.getColumnCount(); }
	public boolean matchesRows(int first, int last) { return getFirstRow() == first && getLastRow() == last; }
	public boolean matchesColumns(int first, int last) { return getFirstColumn() == first && getLastColumn() == last; }

	/** The size of this range is a whole multiple of r's size in both directions. */
	public boolean isMultipleOf(CcDocumentRowRange r) {
		int rh = r.getRowCount(), rw = r.getColumnCount();
		return rh > 0 && rw > 0 && getRowCount() % rh == 0 && getColumnCount() % rw == 0;
	}

	// ---- containment and overlap ----

	public boolean contains(int row, int col) {
		return row >= getFirstRow() && row <= getLastRow() && col >= getFirstColumn() && col <= getLastColumn();
	}

	public boolean containsCell(int row, int col) { return contains(row, col); }
	public boolean containsRow(int row) { return row >= getFirstRow() && row <= getLastRow(); }
	public boolean containsColumn(int col) { return col >= getFirstColumn() && col <= getLastColumn(); }
	public boolean containsCol(int col) { return containsColumn(col); }
	public boolean containsRows(int first, int last) { return first >= getFirstRow() && last <= getLastRow(); }
	public boolean containsColumns(int first, int last) { return first >= getFirstColumn() && last <= getLastColumn(); }
	public boolean coversRows(int first, int last) { return containsRows(first, last); }
	public boolean coversColumns(int first, int last) { return containsColumns(first, last); }

	public boolean contains(int firstRow, int firstCol, int lastRow, int lastCol) {
		return firstRow >= getFirstRow() && lastRow <= getLastRow() && firstCol >= getFirstColumn() && lastCol <= getLastColumn();
	}

	public boolean containsRange(int firstRow, int firstCol, int lastRow, int lastCol) {
		return contains(firstRow, firstCol, lastRow, lastCol);
	}

	public boolean contains(CcDocumentRowRange r) {
		return r != null && contains(r.getFirstRow(), r.getFirstColumn(), r.getLastRow(), r.getLastColumn());
	}

	public boolean encloses(CcDocumentRowRange r) { return contains(r); }
	public boolean covers(CcDocumentRowRange r) { return contains(r); }

	/** The cell is the first (top-left) cell of the range. */
	public boolean isOrigin(int row, int col) { return row == getFirstRow() && col == getFirstColumn(); }

	public boolean intersects(int firstRow, int firstCol, int lastRow, int lastCol) {
		return firstRow <= getLastRow() && lastRow >= getFirstRow() && firstCol <= getLastColumn() && lastCol >= getFirstColumn();
	}

	public boolean intersectsRange(int firstRow, int firstCol, int lastRow, int lastCol) {
		return intersects(firstRow, firstCol, lastRow, lastCol);
	}

	public boolean intersects(CcDocumentRowRange r) {
		return r != null && intersects(r.getFirstRow(), r.getFirstColumn(), r.getLastRow(), r.getLastColumn());
	}

	public boolean overlaps(CcDocumentRowRange r) { return intersects(r); }
	public boolean touches(CcDocumentRowRange r) { return intersects(r); }
	public boolean includesCell(int row, int col) { return contains(row, col); }
	public boolean overlapsRowsOf(CcDocumentRowRange r) { return overlapsRows(r); }
	public boolean overlapsColumnsOf(CcDocumentRowRange r) { return overlapsColumns(r); }
	public boolean overlapsRows(int first, int last) { return first <= getLastRow() && last >= getFirstRow(); }
	public boolean overlapsColumns(int first, int last) { return first <= getLastColumn() && last >= getFirstColumn(); }
	public boolean overlapsRows(CcDocumentRowRange r) { return overlapsRows(r.getFirstRow(), r.getLastRow()); }
	public boolean overlapsColumns(CcDocumentRowRange r) { return overlapsColumns(r.getFirstColumn(), r.getLastColumn()); }
	public boolean overlapsCols(CcDocumentRowRange r) { return overlapsColumns(r); }
	public boolean intersectsRows(CcDocumentRowRange r) { return overlapsRows(r); }
	public boolean intersectsColumns(CcDocumentRowRange r) { return overlapsColumns(r); }

	// ---- set operations ----

	/** This becomes the overlap of a and b; empty (reversed) when they do not meet. */
	public void setIntersection(CcDocumentRowRange a, CcDocumentRowRange b) {
		set(Math.max(a.getFirstRow(), b.getFirstRow()), Math.max(a.getFirstColumn(), b.getFirstColumn()),
				Math.min(a.getLastRow(), b.getLastRow()), Math.min(a.getLastColumn(), b.getLastColumn()));
	}

	public void setToIntersection(CcDocumentRowRange a, CcDocumentRowRange b) { setIntersection(a, b); }

	/** This becomes a clipped to bounds. */
	public void set(CcDocumentRowRange a, CcDocumentRowRange bounds) { setIntersection(a, bounds); }

	/** Returns the overlap of this and r, or null when they do not meet. */
	public CcDocumentRowRange intersection(CcDocumentRowRange r) {
		if (!intersects(r)) return null;
		CcDocumentRowRange res = new CcDocumentRowRange();
		res.setIntersection(this, r);
		return res;
	}

	/** This becomes the smallest range holding a and b. */
	public void setUnion(CcDocumentRowRange a, CcDocumentRowRange b) {
		set(Math.min(a.getFirstRow(), b.getFirstRow()), Math.min(a.getFirstColumn(), b.getFirstColumn()),
				Math.max(a.getLastRow(), b.getLastRow()), Math.max(a.getLastColumn(), b.getLastColumn()));
	}

	public void combine(CcDocumentRowRange a, CcDocumentRowRange b) { setUnion(a, b); }

	/** Grows this range to hold r. */
	public void combine(CcDocumentRowRange r) { setUnion(this, r); }

	/** Grows this range to hold r. */
	public void union(CcDocumentRowRange r) { setUnion(this, r); }

	/**
	 * Merges a list of ranges: ranges inside another are dropped and two ranges that span the
	 * same rows (or columns) and touch or overlap become one. The given ranges are not changed.
	 */
	public static CcDocumentRowRange[] combine(CcDocumentRowRange[] ranges) {
		if (ranges == null) return new CcDocumentRowRange[0];
		ArrayList list = new ArrayList();
		for (int i = 0; i < ranges.length; i++) {
			if (ranges[i] != null) list.add(ranges[i].clone());
		}
		boolean merged = true;
		while (merged) {
			merged = false;
			for (int i = 0; i < list.size() && !merged; i++) {
				CcDocumentRowRange a = (CcDocumentRowRange) list.get(i);
				for (int j = 0; j < list.size(); j++) {
					if (i == j) continue;
					CcDocumentRowRange b = (CcDocumentRowRange) list.get(j);
					if (a.contains(b)) {
						list.remove(j);
						merged = true;
						break;
					}
					boolean rowsJoin = a.hasSameRows(b) && b.getFirstColumn() <= a.getLastColumn() + 1 && a.getFirstColumn() <= b.getLastColumn() + 1;
					boolean colsJoin = a.hasSameColumns(b) && b.getFirstRow() <= a.getLastRow() + 1 && a.getFirstRow() <= b.getLastRow() + 1;
					if (rowsJoin || colsJoin) {
						a.union(b);
						list.remove(j);
						merged = true;
						break;
					}
				}
			}
		}
		return (CcDocumentRowRange[]) list.toArray(new CcDocumentRowRange[list.size()]);
	}

	/** Copies of the ranges. */
	public static CcDocumentRowRange[] fromRanges(CcDocumentRowRange[] ranges) { return copyOf(ranges); }

	/** Deep copy of an array of ranges. */
	public static CcDocumentRowRange[] copyOf(CcDocumentRowRange[] ranges) {
		if (ranges == null) return null;
		CcDocumentRowRange[] res = new CcDocumentRowRange[ranges.length];
		for (int i = 0; i < ranges.length; i++) {
			res[i] = ranges[i] == null ? null : (CcDocumentRowRange) ranges[i].clone();
		}
		return res;
	}

	/** The ranges of a list (CellRange, RegionList, List or array); null for null. */
	public static CcDocumentRowRange[] toArray(Object ranges) {
		if (ranges == null) return null;
		if (ranges instanceof CcDocumentRowRange[]) return (CcDocumentRowRange[]) ranges;
		if (ranges instanceof CellRange) return ((CellRange) ranges).getRanges();
		if (ranges instanceof RegionList) return ((RegionList) ranges).toArray();
		if (ranges instanceof java.util.Collection) {
			java.util.Collection c = (java.util.Collection) ranges;
			return (CcDocumentRowRange[]) c.toArray(new CcDocumentRowRange[c.size()]);
		}
		if (ranges instanceof CcDocumentRowRange) return new CcDocumentRowRange[] {(CcDocumentRowRange) ranges};
		throw new IllegalArgumentException();
	}

	public static RangeList toRangeList(CcDocumentRowRange[] ranges) {
		RangeList list = new RangeList();
		if (ranges != null) {
			for (int i = 0; i < ranges.length; i++) {
				if (ranges[i] != null) list.add(ranges[i]);
			}
		}
		return list;
	}

	// ---- moving ----

	public void copyFrom(CcDocumentRowRange r) {
		set(r.getFirstRow(), r.getFirstColumn(), r.getLastRow(), r.getLastColumn());
		firstRowRel = r.firstRowRel;
		firstColRel = r.firstColRel;
		lastRowRel = r.lastRowRel;
		lastColRel = r.lastColRel;
	}

	/** Moves the range so its first cell is (row, col), keeping its size. */
	public void moveTo(int row, int col) {
		int h = getLastRow() - getFirstRow();
		int w = getLastColumn() - getFirstColumn();
		set(row, col, row + h, col + w);
	}

	/** Moves the range by rows and columns. */
	public void shift(int rows, int cols) {
		set(getFirstRow() + rows, getFirstColumn() + cols, getLastRow() + rows, getLastColumn() + cols);
	}

	public void offset(int rows, int cols) { shift(rows, cols); }
	public void translate(int rows, int cols) { shift(rows, cols); }

	/** This becomes r with its position taken relative to the first cell of base. */
	public void setRelative(CcDocumentRowRange base, CcDocumentRowRange r) {
		copyFrom(r);
		shift(-base.getFirstRow(), -base.getFirstColumn());
	}

	/**
	 * Adjusts the range for count rows inserted before row at. Returns false when nothing changed.
	 * Rows at or below the insertion move down; a range spanning it grows.
	 */
	public boolean insertRows(int at, int count) {
		if (count <= 0 || getLastRow() < at) return false;
		int r1 = getFirstRow() >= at ? getFirstRow() + count : getFirstRow();
		set(r1, getFirstColumn(), Math.min(MAX_ROW, getLastRow() + count), getLastColumn());
		return true;
	}

	public boolean insertColumns(int at, int count) {
		if (count <= 0 || getLastColumn() < at) return false;
		int c1 = getFirstColumn() >= at ? getFirstColumn() + count : getFirstColumn();
		set(getFirstRow(), c1, getLastRow(), Math.min(MAX_COLUMN, getLastColumn() + count));
		return true;
	}

	/**
	 * Adjusts the range for count rows deleted from row at. Returns false when the whole range was
	 * deleted (the range is then left unchanged), true otherwise.
	 */
	public boolean deleteRows(int at, int count) {
		if (count <= 0) return true;
		int end = at + count - 1;
		int r1 = getFirstRow(), r2 = getLastRow();
		if (r1 >= at && r2 <= end) return false;
		r1 = r1 > end ? r1 - count : Math.min(r1, at);
		r2 = r2 > end ? r2 - count : (r2 >= at ? at - 1 : r2);
		set(r1, getFirstColumn(), r2, getLastColumn());
		return true;
	}

	public boolean deleteColumns(int at, int count) {
		if (count <= 0) return true;
		int end = at + count - 1;
		int c1 = getFirstColumn(), c2 = getLastColumn();
		if (c1 >= at && c2 <= end) return false;
		c1 = c1 > end ? c1 - count : Math.min(c1, at);
		c2 = c2 > end ? c2 - count : (c2 >= at ? at - 1 : c2);
		set(getFirstRow(), c1, getLastRow(), c2);
		return true;
	}

	// ---- text ----

	/** Column letters of a zero based column: 0 = A, 25 = Z, 26 = AA. */
	public static String columnLetters(int col) {
		StringBuffer sb = new StringBuffer();
		int c = col + 1;
		while (c > 0) {
			int m = (c - 1) % 26;
			sb.insert(0, (char) ('A' + m));
			c = (c - 1) / 26;
		}
		return sb.toString();
	}

	/**
	 * Column part of a reference: A1 style letters with "$" when absolute, or R1C1 style "C3"
	 * (absolute) or "C[n]" relative to baseCol.
	 */
	public static String columnLabel(int col, boolean a1, boolean absolute, int baseCol) {
		if (a1) return (absolute ? "$" : "") + columnLetters(col);
		if (absolute) return "C" + (col + 1);
		return col == baseCol ? "C" : "C[" + (col - baseCol) + "]";
	}

	public static String getColumnName(int col, boolean a1, boolean absolute, int baseCol) {
		return columnLabel(col, a1, absolute, baseCol);
	}

	public static String rowLabel(int row, boolean a1, boolean absolute, int baseRow) {
		if (a1) return (absolute ? "$" : "") + (row + 1);
		if (absolute) return "R" + (row + 1);
		return row == baseRow ? "R" : "R[" + (row - baseRow) + "]";
	}

	private static String cellText(int row, int col, boolean rowRel, boolean colRel, boolean r1c1, int baseRow, int baseCol) {
		if (r1c1) return rowLabel(row, false, !rowRel, baseRow) + columnLabel(col, false, !colRel, baseCol);
		return columnLabel(col, true, !colRel, baseCol) + rowLabel(row, true, !rowRel, baseRow);
	}

	/**
	 * Reference text of the range: "A1", "A1:B2", whole columns "A:C", whole rows "1:3" (or the
	 * R1C1 forms relative to baseRow/baseCol).
	 */
	public String toRefString(boolean r1c1, int baseRow, int baseCol) {
		int r1 = getFirstRow(), c1 = getFirstColumn(), r2 = getLastRow(), c2 = getLastColumn();
		if (isEntireColumns() && !isEntireRows()) {
			if (r1c1) return columnLabel(c1, false, !firstColRel, baseCol) + ":" + columnLabel(c2, false, !lastColRel, baseCol);
			return columnLabel(c1, true, !firstColRel, baseCol) + ":" + columnLabel(c2, true, !lastColRel, baseCol);
		}
		if (isEntireRows() && !isEntireColumns()) {
			if (r1c1) return rowLabel(r1, false, !firstRowRel, baseRow) + ":" + rowLabel(r2, false, !lastRowRel, baseRow);
			return rowLabel(r1, true, !firstRowRel, baseRow) + ":" + rowLabel(r2, true, !lastRowRel, baseRow);
		}
		String s = cellText(r1, c1, firstRowRel, firstColRel, r1c1, baseRow, baseCol);
		if (isSingleCell()) return s;
		return s + ":" + cellText(r2, c2, lastRowRel, lastColRel, r1c1, baseRow, baseCol);
	}

	public String toReference(boolean r1c1, int baseRow, int baseCol) { return toRefString(r1c1, baseRow, baseCol); }

	/** Text of one cell: A1 style ("A1", "$A$1") or R1C1 style relative to baseRow/baseCol. */
	public static String formatAddress(int row, int col, boolean rowRelative, boolean colRelative, boolean r1c1,
			int baseRow, int baseCol) {
		return cellText(row, col, rowRelative, colRelative, r1c1, baseRow, baseCol);
	}

	public String format(boolean r1c1, int baseRow, int baseCol) { return toRefString(r1c1, baseRow, baseCol); }

	public static String toReferenceString(CcDocumentRowRange r, boolean r1c1, int baseRow, int baseCol) {
		return r.toRefString(r1c1, baseRow, baseCol);
	}

	public String toString() { return toRefString(false, 0, 0); }

	// ---- parsing ----

	/** Parses a cell or area reference ("A1", "$A$1:B2", "A:C", "3:5", R1C1 forms); throws NumberFormatException. */
	public static void parse(CcDocumentRowRange r, int baseRow, int baseCol, String text, boolean r1c1) {
		char[] cs = text.toCharArray();
		parseChars(r, baseRow, baseCol, cs, 0, cs.length, r1c1, true, true);
	}

	public static void parse(CcDocumentRowRange r, int baseRow, int baseCol, char[] cs, int off, int len,
			int kind, boolean r1c1, int version) {
		parseChars(r, baseRow, baseCol, cs, off, len, r1c1, true, true);
	}

	/** Parses an A1 reference in chars[off..off+len); throws NumberFormatException if it is none. */
	public static void parse(CcDocumentRowRange r, char[] cs, int off, int len) {
		parseChars(r, 0, 0, cs, off, len, false, true, true);
	}

	/** Parses an area given as its two ends ("A1" and "B2", "3" and "5", "A" and "C"); throws NumberFormatException. */
	public static void parseRange(CcDocumentRowRange r, int baseRow, int baseCol, String first, String last,
			boolean r1c1) {
		parse(r, baseRow, baseCol, first + ":" + last, r1c1);
	}

	public static void parseArea(CcDocumentRowRange r, int baseRow, int baseCol, String text, boolean r1c1) {
		char[] cs = text.toCharArray();
		parseChars(r, baseRow, baseCol, cs, 0, cs.length, r1c1, false, true);
	}

	public static void parseCell(CcDocumentRowRange r, int baseRow, int baseCol, String text, boolean r1c1) {
		char[] cs = text.toCharArray();
		parseChars(r, baseRow, baseCol, cs, 0, cs.length, r1c1, true, false);
	}

	public static void parseCellRef(CcDocumentRowRange r, int baseRow, int baseCol, char[] cs, int off, int len, boolean r1c1) {
		parseChars(r, baseRow, baseCol, cs, off, len, r1c1, true, true);
	}

	public static boolean isReference(String text, boolean r1c1) {
		try {
			parse(new CcDocumentRowRange(), 0, 0, text, r1c1);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static void parseChars(CcDocumentRowRange r, int baseRow, int baseCol, char[] cs, int off, int len,
			boolean r1c1, boolean cellOk, boolean areaOk) {
		int end = off + len;
		while (off < end && cs[off] == ' ') off++;
		while (end > off && cs[end - 1] == ' ') end--;
		int colon = -1;
		for (int i = off; i < end; i++) {
			if (cs[i] == ':') {
				if (colon >= 0) throw new NumberFormatException();
				colon = i;
			}
		}
		if (colon < 0) {
			if (!cellOk) throw new NumberFormatException();
			int[] p = parsePart(cs, off, end, r1c1, baseRow, baseCol);
			if (p[0] < 0 || p[1] < 0) throw new NumberFormatException();
			r.set(p[0], p[1], p[0], p[1]);
			r.firstRowRel = r.lastRowRel = p[2] != 0;
			r.firstColRel = r.lastColRel = p[3] != 0;
			return;
		}
		if (!areaOk) throw new NumberFormatException();
		int[] a = parsePart(cs, off, colon, r1c1, baseRow, baseCol);
		int[] b = parsePart(cs, colon + 1, end, r1c1, baseRow, baseCol);
		if ((a[0] < 0) != (b[0] < 0) || (a[1] < 0) != (b[1] < 0)) throw new NumberFormatException();
		if (a[0] < 0 && a[1] < 0) throw new NumberFormatException();
		int r1 = a[0], r2 = b[0], c1 = a[1], c2 = b[1];
		if (r1 < 0) { r1 = 0; r2 = MAX_ROW; }
		if (c1 < 0) { c1 = 0; c2 = MAX_COLUMN; }
		boolean fr = a[2] != 0, lr = b[2] != 0, fc = a[3] != 0, lc = b[3] != 0;
		if (r1 > r2) { int t = r1; r1 = r2; r2 = t; boolean x = fr; fr = lr; lr = x; }
		if (c1 > c2) { int t = c1; c1 = c2; c2 = t; boolean x = fc; fc = lc; lc = x; }
		r.set(r1, c1, r2, c2);
		r.firstRowRel = fr;
		r.lastRowRel = lr;
		r.firstColRel = fc;
		r.lastColRel = lc;
	}

	/** Returns {row, col, rowRelative, colRelative}; -1 for a part that is missing. */
	private static int[] parsePart(char[] cs, int off, int end, boolean r1c1, int baseRow, int baseCol) {
		int[] res = new int[] {-1, -1, 1, 1};
		int i = off;
		if (i >= end) throw new NumberFormatException();
		if (r1c1) {
			char ch = Character.toUpperCase(cs[i]);
			if (ch == 'R') {
				i++;
				int[] v = parseR1C1Number(cs, i, end, baseRow);
				res[0] = v[0]; res[2] = v[1]; i = v[2];
			}
			if (i < end && Character.toUpperCase(cs[i]) == 'C') {
				i++;
				int[] v = parseR1C1Number(cs, i, end, baseCol);
				res[1] = v[0]; res[3] = v[1]; i = v[2];
			}
			if (i != end || (res[0] < 0 && res[1] < 0)) throw new NumberFormatException();
			if (res[0] > MAX_ROW || res[1] > MAX_COLUMN) throw new NumberFormatException();
			return res;
		}
		boolean abs = false;
		if (cs[i] == '$') { abs = true; i++; }
		int col = 0, n = 0;
		while (i < end && Character.isLetter(cs[i]) && cs[i] < 128) {
			col = col * 26 + (Character.toUpperCase(cs[i]) - 'A' + 1);
			if (col > MAX_COLUMN + 1) throw new NumberFormatException();
			i++;
			n++;
		}
		if (n > 0) {
			res[1] = col - 1;
			res[3] = abs ? 0 : 1;
			abs = false;
			if (i < end && cs[i] == '$') { abs = true; i++; }
		} else if (abs && (i >= end || !Character.isDigit(cs[i]))) {
			throw new NumberFormatException();
		}
		int row = 0, d = 0;
		while (i < end && cs[i] >= '0' && cs[i] <= '9') {
			row = row * 10 + (cs[i] - '0');
			if (row > MAX_ROW + 1) throw new NumberFormatException();
			i++;
			d++;
		}
		if (i != end) throw new NumberFormatException();
		if (d > 0) {
			if (row < 1) throw new NumberFormatException();
			res[0] = row - 1;
			res[2] = abs ? 0 : 1;
		} else if (abs) {
			throw new NumberFormatException();
		}
		if (n == 0 && d == 0) throw new NumberFormatException();
		return res;
	}

	/** R1C1 number after 'R' or 'C': "5" absolute, "[n]" or nothing relative. Returns {index, relative, next}. */
	private static int[] parseR1C1Number(char[] cs, int i, int end, int base) {
		if (i < end && cs[i] == '[') {
			int j = i + 1;
			boolean neg = false;
			if (j < end && (cs[j] == '-' || cs[j] == '+')) { neg = cs[j] == '-'; j++; }
			int v = 0, d = 0;
			while (j < end && cs[j] >= '0' && cs[j] <= '9') { v = v * 10 + (cs[j] - '0'); j++; d++; if (v > 100000) throw new NumberFormatException(); }
			if (d == 0 || j >= end || cs[j] != ']') throw new NumberFormatException();
			int idx = base + (neg ? -v : v);
			if (idx < 0) throw new NumberFormatException();
			return new int[] {idx, 1, j + 1};
		}
		int v = 0, d = 0;
		int j = i;
		while (j < end && cs[j] >= '0' && cs[j] <= '9') { v = v * 10 + (cs[j] - '0'); j++; d++; if (v > 100000) throw new NumberFormatException(); }
		if (d == 0) return new int[] {base, 1, j};
		if (v < 1) throw new NumberFormatException();
		return new int[] {v - 1, 0, j};
	}

	// ---- object ----

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof CcDocumentRowRange)) return false;
		CcDocumentRowRange r = (CcDocumentRowRange) o;
		return getFirstRow() == r.getFirstRow() && getFirstColumn() == r.getFirstColumn()
				&& getLastRow() == r.getLastRow() && getLastColumn() == r.getLastColumn();
	}

	public int hashCode() {
		return ((getFirstRow() * 31 + getFirstColumn()) * 31 + getLastRow()) * 31 + getLastColumn();
	}

	/** Row and column count of a range. */
	public static class Size implements Serializable {
		private static final long serialVersionUID = 1L;
		private final int rows;
		private final int columns;

		public Size(int rows, int columns) {
			this.rows = rows;
			this.columns = columns;
		}

		public int getRows() { return rows; }
		public int getColumns() { return columns; }

		public boolean matches(Size s) {
			return s != null && s.rows == rows && s.columns == columns;
		}

		public boolean equals(Object o) { return o instanceof Size && matches((Size) o); }
		public int hashCode() { return rows * 257 + columns; }
	}

	/** A span of rows or columns, first..last. */
	public static class Bounds implements Serializable {
		private static final long serialVersionUID = 1L;
		private final int start;
		private final int end;

		public Bounds(int start, int end) {
			this.start = start;
			this.end = end;
		}

		public int getStart() { return start; }
		public int getEnd() { return end; }
		public int getLength() { return end - start + 1; }
		public boolean contains(int i) { return i >= start && i <= end; }
		public boolean contains(Bounds s) { return s != null && s.start >= start && s.end <= end; }
		public boolean overlaps(Bounds s) { return s != null && s.start <= end && s.end >= start; }
		public boolean equals(Object o) { return o instanceof Bounds && ((Bounds) o).start == start && ((Bounds) o).end == end; }
		public int hashCode() { return start * 65537 + end; }
	}
}
