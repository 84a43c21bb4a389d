package com.tf.calc.undo;

import com.tf.calc.doc.CalcCell;

/**
 * A formula cell as it was before an edit (and, once taken, as it was after it): copies of the
 * cell with its sheet index, row, column and formula.
 */
public class SheetSnapshot {

	private final CalcCell before;

	private CalcCell after;

	public SheetSnapshot(CalcCell cell) {
		this.before = (CalcCell) cell.clone();
		this.before.setSheetIndex(cell.getSheetIndex());
		this.before.setRow(cell.getRow());
		this.before.setColumn(cell.getColumn());
	}

	/** The copy of the cell from before the edit. */
	public CalcCell getDocument() {
		return before;
	}

	/** The copy of the cell from after the edit, or null when none was taken. */
	public CalcCell getAfter() {
		return after;
	}

	void setAfter(CalcCell cell) {
		if (cell == null) {
			after = null;
			return;
		}
		after = (CalcCell) cell.clone();
		after.setSheetIndex(cell.getSheetIndex());
		after.setRow(cell.getRow());
		after.setColumn(cell.getColumn());
	}

	public int getSheetIndex() {
		return before.getSheetIndex();
	}

	public int getRow() {
		return before.getRow();
	}

	public int getColumn() {
		return before.getColumn();
	}
}
