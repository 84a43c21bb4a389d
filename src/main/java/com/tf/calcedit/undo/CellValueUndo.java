package com.tf.calcedit.undo;

import com.tf.calcedit.doc.EditDocument;
import com.tf.calcedit.view.CalcEditTextPane;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRow;
import com.tf.ccdoc.RangeList;
import com.tf.xcom.ccutil.NumericValue;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * The undo of an entry made in the cells: the value of the entered cell (row, column) and, when the
 * entry covered several cells, the values of every cell of the ranges, before (recordBefore) and
 * after (recordAfter) the entry. Undo writes the previous values back, redo the current ones;
 * formula cells are released before and registered again after (detachFormulas, attachFormulas).
 */
public abstract class CellValueUndo extends AbstractUndoableEdit implements DocumentBound {

	protected CalcEditTextPane view;

	/** The sheet edited (a SheetBase: the cells, their formats and the view refresh are read from it). */
	protected com.tf.calcedit.doc.SheetBase document;

	protected int row;

	protected int column;

	protected RangeList ranges;

	/** The selection to show after undo and redo. */
	protected RangeList viewState;

	/** True when the entry covered more than one cell. */
	protected boolean multiCell;

	/** True when empty cells may be entered (the entry writes blanks). */
	protected boolean forNewEntry;

	protected NumericValue previousValue;

	protected NumericValue currentValue;

	/** Values by range, row and column of the range. */
	protected NumericValue[][][] previousValues;

	protected NumericValue[][][] currentValues;

	protected Object activeCell;

	protected CellValueUndo(CalcEditTextPane view, EditDocument document, int row, int column,
			RangeList ranges, boolean forNewEntry) {
		this.view = view;
		this.document = (com.tf.calcedit.doc.SheetBase) document;
		this.row = row;
		this.column = column;
		this.ranges = ranges == null ? new RangeList(new CcDocumentRowRange(row, column, row, column))
				: (RangeList) ranges.clone();
		this.viewState = (RangeList) this.ranges.clone();
		this.forNewEntry = forNewEntry;
		this.multiCell = !this.ranges.isSingleCell();
		if (multiCell) {
			previousValues = allocate();
			currentValues = allocate();
		}
	}

	private NumericValue[][][] allocate() {
		NumericValue[][][] v = new NumericValue[ranges.size()][][];
		for (int k = 0; k < v.length; k++) {
			CcDocumentRowRange r = ranges.get(k);
			v[k] = new NumericValue[r.getRowCount()][r.getColumnCount()];
		}
		return v;
	}

	private ActiveSheet sheet() {
		return (ActiveSheet) document;
	}

	private static NumericValue copy(NumericValue v) {
		return v == null ? null : (NumericValue) v.clone();
	}

	/** True when the value arrays have the shape of the ranges. */
	private boolean fits(NumericValue[][][] values) {
		if (values == null || values.length != ranges.size()) {
			return false;
		}
		for (int k = 0; k < values.length; k++) {
			CcDocumentRowRange r = ranges.get(k);
			if (values[k] == null || values[k].length != r.getRowCount()
					|| (values[k].length > 0 && values[k][0].length != r.getColumnCount())) {
				return false;
			}
		}
		return true;
	}

	private void read(NumericValue[][][] values) {
		for (int k = 0; k < values.length; k++) {
			CcDocumentRowRange r = ranges.get(k);
			for (int i = 0; i < values[k].length; i++) {
				for (int j = 0; j < values[k][i].length; j++) {
					values[k][i][j] = copy(sheet().getCell(r.getFirstRow() + i, r.getFirstColumn() + j));
				}
			}
		}
	}

	private void write(ActiveSheet sheet, NumericValue[][][] values) {
		for (int k = 0; k < values.length; k++) {
			CcDocumentRowRange r = ranges.get(k);
			for (int i = 0; i < values[k].length; i++) {
				for (int j = 0; j < values[k][i].length; j++) {
					put(sheet, r.getFirstRow() + i, r.getFirstColumn() + j, values[k][i][j]);
				}
			}
		}
	}

	private static void put(ActiveSheet sheet, int r, int c, NumericValue v) {
		CellRow cr = sheet.getRow(r);
		if (cr == null) {
			if (v == null) {
				return;
			}
			if (sheet instanceof com.tf.calcedit.doc.SheetBase) {
				cr = ((com.tf.calcedit.doc.SheetBase) sheet).getSheet(r);
			}
			if (cr == null) {
				return;
			}
		}
		cr.setCell(c, copy(v));
	}

	/** Keeps the values before the entry. */
	public void capturePrevious() {
		previousValue = copy(sheet().getCell(row, column));
		if (multiCell && fits(previousValues)) {
			read(previousValues);
		}
	}

	/** Keeps the values after the entry. */
	public void captureCurrent() {
		currentValue = copy(sheet().getCell(row, column));
		if (multiCell && fits(currentValues)) {
			read(currentValues);
		}
	}

	public void recordBefore() {
		capturePrevious();
	}

	public void recordAfter() {
		captureCurrent();
	}

	protected void restorePrevious(ActiveSheet sheet) {
		if (multiCell && fits(previousValues)) {
			write(sheet, previousValues);
		}
		put(sheet, row, column, previousValue);
	}

	protected void restoreCurrent(ActiveSheet sheet) {
		if (multiCell && fits(currentValues)) {
			write(sheet, currentValues);
		}
		put(sheet, row, column, currentValue);
	}

	/** Reads the current values again before an undo, when the sheet changed them since. */
	protected void refreshCurrentValues() {
	}

	/** Releases the formula cells of the edited cells before their values are replaced. */
	protected void detachFormulas(boolean isUndo) {
	}

	/** Registers the formula cells again and shows the edited cells. */
	protected void attachFormulas(boolean isUndo) {
		sheet().setSelection((RangeList) viewState.clone());
	}

	protected void setActiveCell(Object cell) {
		activeCell = cell;
	}

	public void undo() {
		super.undo();
		refreshCurrentValues();
		detachFormulas(true);
		restorePrevious(sheet());
		attachFormulas(true);
		recalcDependents();
		if (view != null) {
			view.repaint();
		}
	}

	public void redo() {
		super.redo();
		detachFormulas(false);
		restoreCurrent(sheet());
		attachFormulas(false);
		recalcDependents();
		if (view != null) {
			view.repaint();
		}
	}

	/** The formulas that read the edited cells take their restored values. */
	private void recalcDependents() {
		CcDocumentRowRange[] r = ranges.getRanges();
		CcDocumentRowRange[] all = new CcDocumentRowRange[r.length + 1];
		System.arraycopy(r, 0, all, 0, r.length);
		all[r.length] = new CcDocumentRowRange(row, column, row, column);
		document.getRecalculator().recalcDependents(new com.tf.ccdoc.CellRange(document.getSheetIndex(), all));
	}

	public boolean belongsTo(ActiveSheet as) {
		return document == as;
	}

	public String getPresentationName() {
		return "Entry";
	}
}
