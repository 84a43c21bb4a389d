package com.tf.ccdoc;

/**
 * The selection of a sheet: a list of ranges with one active range and an active cell (the cell
 * input goes to) inside it, and the anchor cell a shift-extension starts from.
 */
public class RangeList extends CellRange implements CellSelection {

	private static final long serialVersionUID = 1L;

	/** Normal selection mode. */
	public static final int MODE_NORMAL = 0;
	/** The selection is being merged (MergeAction). */
	public static final int MODE_MERGE = 1;

	private int activeIndex;
	private int activeRow;
	private int activeCol;
	private int anchorRow;
	private int anchorCol;
	private int mode;
	private LockState lockState = new LockState();

	public RangeList() {
	}

	public RangeList(CcDocumentRowRange r) {
		this(0, r);
	}

	public RangeList(int sheet, CcDocumentRowRange r) {
		setSheetIndex(sheet);
		if (r != null) {
			add((CcDocumentRowRange) r.clone());
			setActiveCell(r.getFirstRow(), r.getFirstColumn());
		}
	}

	public RangeList(int row, int col) {
		this(0, new CcDocumentRowRange(row, col, row, col));
	}

	public RangeList(int firstRow, int firstCol, int lastRow, int lastCol) {
		this(0, new CcDocumentRowRange(firstRow, firstCol, lastRow, lastCol));
	}

	public RangeList(CcDocumentRowRange[] ranges) {
		setRanges(ranges);
	}

	public RangeList(RangeList list) {
		if (list != null) copyFrom(list);
	}

	public RangeList(CellRange list) {
		if (list != null) {
			setSheetIndex(list.getSheetIndex());
			setRanges(CcDocumentRowRange.copyOf(list.getRanges()));
		}
	}

	public void copyFrom(CcDocumentRowRange r) {
		if (r instanceof RangeList) {
			RangeList l = (RangeList) r;
			setSheetIndex(l.getSheetIndex());
			clear();
			for (int i = 0; i < l.size(); i++) super.add((CcDocumentRowRange) l.get(i).clone());
			activeIndex = l.activeIndex;
			activeRow = l.activeRow;
			activeCol = l.activeCol;
			anchorRow = l.anchorRow;
			anchorCol = l.anchorCol;
			mode = l.mode;
		} else {
			set(r);
		}
	}

	/** Copies the ranges, active cell and anchor into target; target keeps its sheet. */
	public void copyTo(RangeList target) {
		int sheet = target.getSheetIndex();
		target.copyFrom(this);
		target.setSheetIndex(sheet);
	}

	/** Replaces the selection with the single range r; the active cell goes to its first cell. */
	public void set(CcDocumentRowRange r) {
		clear();
		super.add((CcDocumentRowRange) r.clone());
		activeIndex = 0;
		setActiveCell(r.getFirstRow(), r.getFirstColumn());
	}

	public void setRange(CcDocumentRowRange r) { set(r); }

	/** Replaces the selection with one block; the active cell goes to its top-left. */
	public void reset(int top, int left, int bottom, int right) {
		set(new CcDocumentRowRange(top, left, bottom, right));
	}

	public void select(int top, int left, int bottom, int right) {
		reset(top, left, bottom, right);
	}

	public void select(CcDocumentRowRange r) {
		if (r instanceof RangeList) copyFrom(r);
		else if (r != null) set(r);
	}

	/** Replaces the selection with one block and puts the active cell at (row, col) inside it. */
	public void setSelection(int row, int col, int top, int left, int bottom, int right) {
		reset(top, left, bottom, right);
		setActiveCell(row, col);
	}

	/** Replaces the selection with the single cell (row, col), which becomes the active cell. */
	public void selectCell(int row, int col) {
		reset(row, col, row, col);
	}

	/** Moves the active cell (and the anchor) to (row, col), keeping the selected ranges. */
	public void moveCursor(int row, int col) {
		setActiveCell(row, col);
	}

	public void set(int index, CcDocumentRowRange r) {
		setRangeAt(index, r);
	}

	public void setRange(int index, CcDocumentRowRange r) { setRangeAt(index, r); }

	private void setRangeAt(int index, CcDocumentRowRange r) {
		if (index == size()) {
			super.add(r);
		} else {
			clearAndKeep(index, r);
		}
		fixActive();
	}

	private void clearAndKeep(int index, CcDocumentRowRange r) {
		CcDocumentRowRange[] rs = getRanges();
		rs[index] = r;
		super.setRanges(rs);
	}

	/** Adds a range and makes it the active one, its first cell the active cell. */
	public void add(CcDocumentRowRange r) {
		super.add(r);
		activeIndex = size() - 1;
		activeRow = r.getFirstRow();
		activeCol = r.getFirstColumn();
	}

	public void setRanges(CcDocumentRowRange[] ranges) {
		super.setRanges(ranges);
		activeIndex = 0;
		if (size() > 0) {
			activeRow = get(0).getFirstRow();
			activeCol = get(0).getFirstColumn();
		}
	}

	/** Takes the ranges (and, from a RangeList, the active cell) of list; the sheet stays. */
	public void setRanges(CellRange list) {
		if (list instanceof RangeList) {
			((RangeList) list).copyTo(this);
		} else if (list != null) {
			setRanges(CcDocumentRowRange.copyOf(list.getRanges()));
		}
	}

	/** Puts back ranges saved before an edit, keeping the active cell where it is inside them. */
	public void restoreRanges(CcDocumentRowRange[] ranges) {
		int row = activeRow, col = activeCol;
		super.setRanges(CcDocumentRowRange.copyOf(ranges));
		activeIndex = 0;
		for (int i = 0; i < size(); i++) {
			if (get(i).contains(row, col)) {
				activeIndex = i;
				return;
			}
		}
		fixActive();
	}

	private void fixActive() {
		if (activeIndex >= size()) activeIndex = Math.max(0, size() - 1);
		if (size() > 0 && !get(activeIndex).contains(activeRow, activeCol)) {
			activeRow = get(activeIndex).getFirstRow();
			activeCol = get(activeIndex).getFirstColumn();
		}
	}

	// ---- active range and cell ----

	public int getActiveIndex() { return activeIndex; }
	public int getActiveRangeIndex() { return activeIndex; }

	public void setActiveIndex(int i) {
		activeIndex = i;
		fixActive();
	}

	public void setActiveRangeIndex(int i) { setActiveIndex(i); }

	public CcDocumentRowRange getActiveRange() { return size() == 0 ? null : get(activeIndex); }
	public CcDocumentRowRange getCurrentRange() { return getActiveRange(); }
	public CcDocumentRowRange getMainRange() { return getActiveRange(); }
	public CcDocumentRowRange getBaseRange() { return getActiveRange(); }
	public CcDocumentRowRange getSortRange() { return getActiveRange(); }
	public CcDocumentRowRange getArea() { return getActiveRange(); }
	public CcDocumentRowRange getFirstRange() { return size() == 0 ? null : get(0); }
	public CcDocumentRowRange getFirstArea() { return getFirstRange(); }
	public CcDocumentRowRange getFirst() { return getFirstRange(); }

	/** Replaces the active range. */
	public void setCurrentRange(CcDocumentRowRange r) {
		if (size() == 0) {
			set(r);
		} else {
			clearAndKeep(activeIndex, r);
			fixActive();
		}
	}

	public void setActiveRange(CcDocumentRowRange r) { setCurrentRange(r); }

	protected CcDocumentRowRange getMainArea() { return getActiveRange(); }

	public int getActiveRow() { return activeRow; }
	public int getActiveColumn() { return activeCol; }
	public int getActiveCol() { return activeCol; }
	public int getRow() { return activeRow; }
	public int getColumn() { return activeCol; }
	public int getCol() { return activeCol; }

	/** Index of the active cell within the active range, counted row by row. */
	public int getActiveCellIndex() {
		CcDocumentRowRange r = getActiveRange();
		if (r == null) return 0;
		return (activeRow - r.getFirstRow()) * r.getColumnCount() + (activeCol - r.getFirstColumn());
	}

	public CcDocumentRowRange getActiveCell() {
		return new CcDocumentRowRange(activeRow, activeCol, activeRow, activeCol);
	}

	public void setActiveCell(int row, int col) {
		activeRow = row;
		activeCol = col;
		anchorRow = row;
		anchorCol = col;
		for (int i = 0; i < size(); i++) {
			if (get(i).contains(row, col)) {
				activeIndex = i;
				return;
			}
		}
	}

	public void setActiveCell(short row, short col) { setActiveCell((int) row, (int) col); }

	public void setActiveCell(CcDocumentRowRange cell) {
		if (cell != null) setActiveCell(cell.getFirstRow(), cell.getFirstColumn());
	}

	public void setActiveRow(int row) { activeRow = row; }
	public void setActiveColumn(int col) { activeCol = col; }
	public void setActiveCol(int col) { activeCol = col; }

	public int getAnchorRow() { return anchorRow; }
	public int getAnchorColumn() { return anchorCol; }

	public void setAnchor(int row, int col) {
		anchorRow = row;
		anchorCol = col;
	}

	// ---- sheet ----

	public int getSheetId() { return getSheetIndex(); }
	public void setSheetKey(int sheet) { setSheetIndex(sheet); }
	public int getOwnerSheet() { return getSheetIndex(); }

	// ---- shape of the selection ----

	/** The box around all ranges, as a one-range list on the same sheet. */
	public RangeList getBounds() {
		return new RangeList(getSheetIndex(), new CcDocumentRowRange(getFirstRow(), getFirstColumn(), getLastRow(), getLastColumn()));
	}

	/** The block the selected objects cover: the bounds of the selection. */
	public CcDocumentRowRange getSelectedShapes() { return getBounds(); }

	public boolean isSingleCell() { return size() == 1 && get(0).isSingleCell() || size() == 0; }

	public boolean isSingleCell(int index) { return get(index).isSingleCell(); }

	/** One cell, or one range that is exactly a merged region of the sheet. */
	public boolean isSingleCell(ActiveSheet sheet) {
		if (isSingleCell()) return true;
		if (size() != 1) return false;
		CcDocumentRowRange r = get(0);
		return r.equals(sheet.getRegion(r.getFirstRow(), r.getFirstColumn()));
	}

	/** One range of one cell: nothing to merge (MergeAction only unmerges such a selection). */
	public boolean isSingleRange() { return size() == 1 && get(0).isSingleCell(); }
	public boolean isMultiRange() { return size() > 1; }
	public boolean isBlockSelection() { return size() == 1 && !get(0).isSingleCell(); }

	private boolean all(int kind) {
		if (size() == 0) return false;
		for (int i = 0; i < size(); i++) {
			CcDocumentRowRange r = get(i);
			boolean ok = kind == 0 ? r.isEntireSheet() : kind == 1 ? r.isEntireRows() : r.isEntireColumns();
			if (!ok) return false;
		}
		return true;
	}

	private boolean any(int kind) {
		for (int i = 0; i < size(); i++) {
			CcDocumentRowRange r = get(i);
			boolean ok = kind == 0 ? r.isEntireSheet() : kind == 1 ? r.isEntireRows() : r.isEntireColumns();
			if (ok) return true;
		}
		return false;
	}

	public boolean isEntireSheet() { return all(0); }
	public boolean isEntireRows() { return all(1); }
	public boolean isEntireColumns() { return all(2); }
	public boolean isEntireRow() { return all(1); }
	public boolean isEntireColumn() { return all(2); }
	public boolean isWholeSheet() { return all(0); }
	public boolean isWholeRows() { return all(1); }
	public boolean isWholeColumns() { return all(2); }
	public boolean isWholeRow() { return all(1); }
	public boolean isWholeColumn() { return all(2); }
	/** Whether every range is a whole row or a whole column (a line), but not the whole sheet. */
	public boolean isLineSelected() {
		if (size() == 0 || all(0)) return false;
		for (int i = 0; i < size(); i++) {
			if (!get(i).isEntireRows() && !get(i).isEntireColumns()) return false;
		}
		return true;
	}
	public boolean isRowSelection() { return all(1) && !all(0); }
	public boolean isColumnSelection() { return all(2) && !all(0); }
	public boolean isRowRange() { return all(1); }
	public boolean isColumnRange() { return all(2); }
	public boolean hasEntireSheet() { return any(0); }
	public boolean hasEntireRows() { return any(1); }
	public boolean hasEntireColumns() { return any(2); }
	public boolean coversAllRows() { return any(0); }

	public boolean includesRow(int row) {
		for (int i = 0; i < size(); i++) {
			if (get(i).containsRow(row)) return true;
		}
		return false;
	}

	public boolean containsColumn(int col) {
		for (int i = 0; i < size(); i++) {
			if (get(i).containsColumn(col)) return true;
		}
		return false;
	}

	public boolean containsRow(int row) { return includesRow(row); }

	/** Two ranges of the selection share cells. */
	public boolean hasOverlap() {
		for (int i = 0; i < size(); i++) {
			for (int j = i + 1; j < size(); j++) {
				if (get(i).intersects(get(j))) return true;
			}
		}
		return false;
	}

	// ---- mode and lock state ----

	public void setMode(int mode) { this.mode = mode; }
	public int getMode() { return mode; }
	public boolean isMerging() { return mode == MODE_MERGE; }

	public LockState getLockState() { return lockState; }

	public void setLockState(int state) { lockState = new LockState(state); }

	public Object clone() {
		RangeList c = (RangeList) super.clone();
		c.lockState = lockState;
		return c;
	}

	public boolean equals(Object o) {
		if (!(o instanceof RangeList)) return super.equals(o);
		RangeList l = (RangeList) o;
		return super.equals(o) && l.activeRow == activeRow && l.activeCol == activeCol && l.activeIndex == activeIndex;
	}

	public int hashCode() { return super.hashCode(); }

	/** Whether the selected cells are locked (protected), unlocked, or mixed/unknown. */
	public static class LockState implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
		public static final int UNKNOWN = 0;
		public static final int LOCKED = 1;
		public static final int UNLOCKED = 2;
		private final int state;

		public LockState() { this(UNKNOWN); }
		public LockState(int state) { this.state = state; }
		public int getState() { return state; }
		public boolean isLocked() { return state == LOCKED; }
		public boolean isUnlocked() { return state == UNLOCKED; }
	}
}
