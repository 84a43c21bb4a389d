/*
 * Snapshots a whole sheet before and after a change that can move rows, and reinstates either
 * snapshot on undo or redo. Each snapshot takes the sheet state, every row from the start row to
 * the end row, all range-editor ranges and the sheet index. The formula ranges within the edited
 * range are captured only with the old state. captureOldState must run before the change and
 * captureNewState after it. Each capture sizes its own row array because the row span can differ
 * between the two.
 */
package com.tf.calc.undo;

import com.tf.calc.doc.RangeFormulaList;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.view.CellEditorView;
import com.tf.calcedit.doc.SheetState;
import com.tf.calcedit.undo.DocumentBound;
import com.tf.calcedit.undo.UndoTarget;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRow;

import javax.swing.undo.AbstractUndoableEdit;

final class RangeShiftEdit extends AbstractUndoableEdit
	implements DocumentBound, UndoTarget {

	private CellEditorView view;
	private SheetDocument sheet;
	private CcDocumentRowRange range;
	private CellRow [ ] oldCells = null;
	private CellRow [ ] newCells = null;
	/**
	 * A value of -1 means the matching state has not been captured yet.
	 */
	private int oldStart = -1;
	private int oldEnd = -1;
	private int newStart = -1;
	private int newEnd = -1;
	private RangeFormulaList undoMark = null;
	private SheetState oldSheetState = null;
	private SheetState newSheetState = null;
	private CcDocumentRowRange [ ] oldRanges = null;
	private CcDocumentRowRange [ ] newRanges = null;
	private short oldIndex = -1;
	private short newIndex = -1;

	RangeShiftEdit(CellEditorView view, SheetDocument doc,
			CcDocumentRowRange range) {
		super();
		this.view = view;
		sheet = doc;
		this.range = (CcDocumentRowRange) range.clone();
	}

	public final void captureOldState( ) {
		// The old capture clones the sheet state without a null check, so a sheet state must exist
		// here, while the new capture records null when there is none.
		oldSheetState = (SheetState) (sheet.getSheetState().clone());
		int start = sheet.getStartRow();
		int end = sheet.getEndRow();
		oldStart = start;
		oldEnd = end;
		// The array covers the span inclusively: start row 4 and end row 9 give 6 entries, with
		// entry i holding row start + i.
		oldCells = new CellRow [oldEnd - oldStart + 1];
		int row = start;
		for (int i = 0; i < oldCells.length; ++ i) {
			CellRow data = sheet.getRow(row ++);
			oldCells[i] = data == null ? null : (CellRow) data.clone();
		}
		oldRanges = sheet.getRangeEditor().getAllRanges();
		undoMark = sheet.getFormulaRanges().findWithin(range);
		oldIndex = (short) sheet.getSheetIndex();
	}

	public final void captureNewState( ) {
		if (sheet.getSheetState() != null) {
			newSheetState = (SheetState) (sheet.getSheetState().clone());
		} else {
			newSheetState = null;
		}
		int start = sheet.getStartRow();
		int end = sheet.getEndRow();
		newStart = start;
		newEnd = end;
		newCells = new CellRow [newEnd - newStart + 1];
		int row = start;
		for (int i = 0; i < newCells.length; ++ i) {
			CellRow data = sheet.getRow(row ++);
			newCells[i] = data == null ? null : (CellRow) data.clone();
		}
		newRanges = sheet.getRangeEditor().getAllRanges();
		newIndex = (short) sheet.getSheetIndex();
	}

	public final void undo( ) {
		super.undo();
		// prepareRestore runs before the sheet state and rows are replaced.
		sheet.prepareRestore();
		sheet.setSheetState((SheetState) oldSheetState.clone());
		// Only the old span is rewritten. If the new span is 4–12 and the old one is 4–9, undo
		// writes rows 4–9 and leaves 10–12 as they are.
		int row = oldStart;
		for (int i = 0; i < oldCells.length; ++ i) {
			if (oldCells[i] == null) {
				// An empty snapshot row removes the live row only if one exists.
				if (sheet.getRow(row) != null)
					sheet.setRow(row, null);
			} else {
				if (sheet.getRow(row) == null) {
					// A missing live row gets getSheet(row) called before it is set.
					sheet.getSheet(row);
					sheet.setRow(row, (CellRow) oldCells[i].clone());
				} else
					sheet.setRow(row, (CellRow) oldCells[i].clone());
			}
			row++;
		}
		// Every range is cleared and the full captured list is restored, not just the ranges
		// inside the edited range.
		sheet.getRangeEditor().clearAll();
		sheet.getRangeEditor().restoreRanges(
				CcDocumentRowRange.toRangeList(oldRanges));
		sheet.getFormulaRanges().addAll(undoMark);
		// The sheet index is restored after the rows and ranges.
		sheet.setSheetIndex(oldIndex);
	}

	public final void redo( ) {
		super.redo();
		sheet.prepareRestore();
		sheet.setSheetState((SheetState) newSheetState.clone());
		int row = newStart;
		for (int i = 0; i < newCells.length; ++ i) {
			if (newCells[i] == null) {
				if (sheet.getRow(row) != null)
					sheet.setRow(row, null);
			} else {
				if (sheet.getRow(row) == null) {
					sheet.getSheet(row);
					sheet.setRow(row, (CellRow) newCells[i].clone());
				} else
					sheet.setRow(row, (CellRow) newCells[i].clone());
			}
			row++;
		}
		sheet.getRangeEditor().clearAll();
		sheet.getRangeEditor().restoreRanges(
				CcDocumentRowRange.toRangeList(newRanges));
		// Redo removes the formula ranges that undo added back.
		sheet.getFormulaRanges().removeAll(undoMark);
		sheet.setSheetIndex(newIndex);
	}

	public final boolean belongsTo(ActiveSheet target) {
		return sheet == target;
	}

}
