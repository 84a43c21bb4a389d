/*
 * Records the cells, range-editor ranges and formula ranges of one block of rows so that a change
 * inside that block can be undone and redone. captureOldState must run before the change and
 * captureNewState after it, because only captureOldState allocates both row arrays. undo writes
 * the old rows back and restores the old ranges, and redo does the same with the new ones. Both
 * share the cloned range and the formula ranges captured before the change.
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

import javax.swing.undo.AbstractUndoableEdit;

final class CellSnapshotEdit extends AbstractUndoableEdit
	implements DocumentBound, UndoTarget {

	private CellEditorView view;
	private SheetDocument sheet;
	private CcDocumentRowRange range;
	private RangeFormulaList undoMark = null;
	private CellRow [ ] oldCells = null;
	private CellRow [ ] newCells = null;
	private CcDocumentRowRange [ ] oldRanges = null;
	private CcDocumentRowRange [ ] newRanges = null;

	CellSnapshotEdit(CellEditorView view, SheetDocument doc,
			CcDocumentRowRange rng) {
		super();
		this.view = view;
		sheet = doc;
		// The range is cloned so later changes to the caller's object cannot move the block this
		// edit restores.
		range = (CcDocumentRowRange) rng.clone();
	}

	public final void captureOldState( ) {
		oldCells = new CellRow [range.getRowCount()];
		// newCells is sized here, and captureNewState fills it without reallocating, so it needs
		// this call to run first.
		newCells = new CellRow [range.getRowCount()];
		int row = range.getTop();
		for (int i = 0; i < oldCells.length; ++ i) {
			CellRow data = sheet.getRow(row ++);
			// Rows are cloned so later edits to the live rows leave the snapshot intact, and a
			// missing row is kept as null so undo can remove it again.
			oldCells[i] = data == null ? null : (CellRow) data.clone();
		}
		oldRanges = sheet.getRangeEditor().collectRanges(range);
		// Captured only before the change: undo adds these formula ranges back and redo removes
		// them.
		undoMark = sheet.getFormulaRanges().findWithin(range);
	}

	public final void captureNewState( ) {
		int row = range.getTop();
		for (int i = 0; i < newCells.length; ++ i) {
			CellRow data = sheet.getRow(row ++);
			newCells[i] = data == null ? null : (CellRow) data.clone();
		}
		newRanges = sheet.getRangeEditor().collectRanges(range);
	}

	public final void undo( ) {
		super.undo();
		int row = range.getTop();
		for (int i = 0; i < oldCells.length; ++ i) {
			// row is incremented here, so row - 1 below is the same row. For a top of 5, the first
			// pass calls getSheet(5) and then setRow(5, ...).
			sheet.getSheet(row++);
			if (oldCells[i] == null) {
				sheet.setRow(row - 1, null);
			} else {
				// A fresh clone goes into the sheet so the snapshot stays reusable for repeated
				// undo and redo.
				sheet.setRow(row - 1, (CellRow) oldCells[i].clone());
			}
		}
		// Clearing first keeps ranges created by the change from surviving next to the restored
		// ones.
		sheet.getRangeEditor().clearRange(range);
		sheet.getRangeEditor().restoreRanges(
				CcDocumentRowRange.toRangeList(oldRanges));
		sheet.getFormulaRanges().addAll(undoMark);
	}

	public final void redo( ) {
		super.redo();
		int row = range.getTop();
		for (int i = 0; i < newCells.length; ++ i) {
			sheet.getSheet(row++);
			if (newCells[i] == null) {
				sheet.setRow(row - 1, null);
			} else {
				sheet.setRow(row - 1, (CellRow) newCells[i].clone());
			}
		}
		sheet.getRangeEditor().clearRange(range);
		sheet.getRangeEditor().restoreRanges(
				CcDocumentRowRange.toRangeList(newRanges));
		sheet.getFormulaRanges().removeAll(undoMark);
	}

	public final boolean belongsTo(ActiveSheet target) {
		return sheet == target;
	}

}
