/*
 * Records the cells, column formats and array-formula ranges of a block of columns so that a
 * change to them can be undone and redone. build (or captureOldState) must run before the change
 * and captureNewState after it, because undo and redo return without doing anything while their
 * snapshot is still null. Undo writes the old cells and formats back and re-adds the formula
 * ranges found inside the block; redo writes the new cells and formats and removes those same
 * ranges again. Both repaint the view when one was given.
 */
package com.tf.calc.undo;

import com.tf.calc.doc.RangeFormulaList;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.view.CellEditorView;
import com.tf.calcedit.undo.DocumentBound;
import com.tf.calcedit.undo.UndoTarget;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRow;
import com.tf.ccdoc.ColumnFormat;
import com.tf.ccdoc.ColumnInfoList;
import com.tf.xcom.ccutil.AbstractCellValue;
import com.tf.xcom.ccutil.NumericValue;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * The undo of a change of whole columns: the cells of the columns (down to the last used row),
 * their column formats and the array formulas inside them, kept from before (build) and after
 * (captureNewState) the change and written back on undo and redo.
 */
public class FillRangeUndo extends AbstractUndoableEdit implements DocumentBound, UndoTarget {

	private static final long serialVersionUID = 1L;

	private final CellEditorView view;
	private final SheetDocument sheet;
	private final CcDocumentRowRange range;

	private NumericValue[][] oldCells;
	private NumericValue[][] newCells;
	private ColumnFormat[] oldColumns;
	private ColumnFormat[] newColumns;
	private RangeFormulaList oldLayout;

	public FillRangeUndo(CellEditorView view, SheetDocument sheet, CcDocumentRowRange range) {
		this.view = view;
		this.sheet = sheet;
		this.range = (CcDocumentRowRange) range.clone();
	}

	/** Keeps the columns as they are before the change. */
	public void build() {
		captureOldState();
	}

	public void captureOldState() {
		oldCells = copyCells();
		oldColumns = copyColumns();
		// Only the old formula ranges are kept: redo removes this same list rather than a list
		// captured after the change.
		oldLayout = sheet.getFormulaRanges().findWithin(range);
	}

	public void captureNewState() {
		newCells = copyCells();
		newColumns = copyColumns();
	}

	public void undo() {
		super.undo();
		if (oldCells == null) {
			return;
		}
		writeCells(oldCells);
		writeColumns(oldColumns);
		sheet.getFormulaRanges().addAll(oldLayout);
		repaint();
	}

	public void redo() {
		super.redo();
		if (newCells == null) {
			return;
		}
		writeCells(newCells);
		writeColumns(newColumns);
		sheet.getFormulaRanges().removeAll(oldLayout);
		repaint();
	}

	public boolean belongsTo(ActiveSheet doc) {
		return sheet == doc;
	}

	private int firstColumn() {
		return range.getFirstColumn();
	}

	private int columnCount() {
		return range.getLastColumn() - range.getFirstColumn() + 1;
	}

	private NumericValue[][] copyCells() {
		// The row count is the smaller of the sheet's last used row and the range's last row, plus
		// one. For example, a last used row of 9 and a range ending at row 999 give 10 rows. A
		// negative result is clamped to zero so the array size stays valid.
		int rows = Math.min(sheet.getLastRowIndex(), range.getLastRow()) + 1;
		if (rows < 0) {
			rows = 0;
		}
		int c1 = firstColumn();
		int n = columnCount();
		NumericValue[][] cells = new NumericValue[rows][];
		for (int r = 0; r < rows; r++) {
			// Missing rows stay null in the array, and writeCells treats a null line as all empty.
			if (sheet.getRow(r) == null) {
				continue;
			}
			NumericValue[] line = new NumericValue[n];
			for (int i = 0; i < n; i++) {
				if (!sheet.hasCell(r, c1 + i)) {
					continue;
				}
				NumericValue v = sheet.getCell(r, c1 + i);
				// Empty cells are stored as null so that writing back clears them.
				line[i] = v.isEmpty() ? null : (NumericValue) ((AbstractCellValue) v).clone();
			}
			cells[r] = line;
		}
		return cells;
	}

	private void writeCells(NumericValue[][] cells) {
		int c1 = firstColumn();
		int n = columnCount();
		// The loop covers the larger of the snapshot and the currently used rows, so rows filled
		// after the snapshot are cleared too. For example, a 5-row snapshot on a sheet now used
		// through row 7 gives 8 rows, and rows 5 to 7 of the block are set to null.
		int rows = Math.max(cells.length, Math.min(sheet.getLastRowIndex(), range.getLastRow()) + 1);
		for (int r = 0; r < rows; r++) {
			NumericValue[] line = r < cells.length ? cells[r] : null;
			CellRow row = sheet.getRow(r);
			if (line == null && row == null) {
				continue;
			}
			if (row == null) {
				row = sheet.getSheet(r);
			}
			for (int i = 0; i < n; i++) {
				NumericValue v = line == null ? null : line[i];
				row.setCell(c1 + i, v == null ? null : (NumericValue) ((AbstractCellValue) v).clone());
			}
		}
	}

	private ColumnFormat[] copyColumns() {
		ColumnInfoList columns = sheet.getColumnInfos();
		int n = columnCount();
		ColumnFormat[] formats = new ColumnFormat[n];
		// With no column info list, every entry stays null.
		if (columns == null) {
			return formats;
		}
		for (int i = 0; i < n; i++) {
			ColumnFormat f = columns.get(firstColumn() + i);
			formats[i] = f == null ? null : (ColumnFormat) f.clone();
		}
		return formats;
	}

	private void writeColumns(ColumnFormat[] formats) {
		ColumnInfoList columns = sheet.getColumnInfos();
		if (columns == null || formats == null) {
			return;
		}
		for (int i = 0; i < formats.length; i++) {
			// A null entry means the column had no format, so any format now present is removed.
			if (formats[i] == null) {
				columns.remove(firstColumn() + i);
			} else {
				columns.put(firstColumn() + i, (ColumnFormat) formats[i].clone());
			}
		}
	}

	private void repaint() {
		if (view != null) {
			view.repaint();
		}
	}
}
