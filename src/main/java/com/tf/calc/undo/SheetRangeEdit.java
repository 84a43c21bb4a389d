/*
 * Undoes the removal of one range from a sheet. The constructor records the range lists for before
 * and after, and copies the removed range's contents. Undo pastes those contents back and restores
 * the before list. Redo deletes the range again and sets the after list.
 */
package com.tf.calc.undo;

import com.tf.calc.doc.SheetDocument;
import com.tf.calc.edit.PasteCommand;
import com.tf.calc.edit.PasteSpecialOptions;
import com.tf.calc.edit.RangePasteAction;
import com.tf.calc.edit.SheetClipboard;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.edit.CVSelectionCopyData;
import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CopyData;
import com.tf.ccdoc.RangeList;

import javax.swing.undo.AbstractUndoableEdit;

public class SheetRangeEdit extends AbstractUndoableEdit implements
		com.tf.calcedit.undo.SheetBoundEdit {

	private String name;

	private CalcSheetView view;

	private SheetDocument doc;

	protected CopyData selectionState;

	private RangeList beforeState, afterState;

	public SheetRangeEdit(String name, CalcSheetView view, SheetDocument doc,
			CcDocumentRowRange beforeRange, CcDocumentRowRange afterRange) {
		this.name = name;
		this.view = view;
		this.doc = doc;
		this.beforeState = new RangeList(doc.getSheetIndex(), beforeRange);
		// In both states the active cell is the top-left cell of the before range.
		this.beforeState.setActiveCell(beforeRange.getFirstRow(), beforeRange.getFirstCol());

		CcDocumentRowRange afterAdjustedRange = (CcDocumentRowRange) beforeRange
				.clone();
		// When both ranges span the same rows, the cut is by column: before rows 0-9, cols 0-5
		// with after cols 3-5 leaves cols 0-2. Otherwise the last row is cut to the row above the
		// after range, so after rows 6-9 leaves rows 0-5.
		if (afterAdjustedRange.getFirstRow() == afterRange.getFirstRow()
				&& afterAdjustedRange.getLastRow() == afterRange.getLastRow()) {
			afterAdjustedRange.setLastCol(afterRange.getFirstCol() - 1);
		} else {
			afterAdjustedRange.setLastRow(afterRange.getFirstRow() - 1);
		}

		this.afterState = new RangeList(doc.getSheetIndex(), afterAdjustedRange);
		this.afterState.setActiveCell(beforeRange.getFirstRow(), beforeRange.getFirstCol());

		// The after range's contents are copied now, before any delete, so undo has them to paste
		// back.
		selectionState = new SheetClipboard(doc, afterRange);

	}

	protected void applySelectionEdit(BaseBookView view,
			com.tf.ccdoc.ActiveSheet sheet, CopyData selectionCopyData) {
		PasteSpecialOptions psp = new PasteSpecialOptions(false);
		psp.setProperty("bookView", view);
		psp.setProperty("sheet", sheet);

		com.tf.calcview.edit.CopyRequest target = null;
		target = new com.tf.calcview.edit.CopyRequest(0, rangeKind(selectionCopyData
				.getRange()));
		target.setProperty("bookView", view);
		target.setProperty("book", sheet.getBook());
		target.setProperty("sheet", sheet);
		target.setProperty("ranges", new CcDocumentRowRange[] {
		(CcDocumentRowRange) selectionCopyData.getRange().clone() });

		CVSelectionCopyData data = new CVSelectionCopyData(target);
		data.setCopyData(selectionCopyData);
		psp.setProperty("ranges", new CcDocumentRowRange[] { (CcDocumentRowRange) selectionCopyData
		.getRange()
				.clone() });

		((RangePasteAction) new PasteCommand(data)).paste(psp);
	}

	/**
	 * Undo the edit
	 */
	public void undo() {
		super.undo();

		// Restoring happens only on the sheet the before state belongs to.
		if (com.tf.calcedit.util.SheetUtils.isSameSheet(doc.getSheetId(),
				beforeState.getSheetId())) {

			doc.getSelection().select(selectionState.getRange());
			applySelectionEdit(view, doc, selectionState);
			doc.setRangeList((RangeList) beforeState.clone());
		}
	}

	/**
	 * Redo the edit
	 */
	public void redo() {
		super.redo();

		// Redo deletes the same range that undo pasted back into.
		doc.deleteRange(selectionState.getRange());
		doc.setRangeList((RangeList) afterState.clone());
	}

	/**
	 * Returns the kind of the range
	 */
	private int rangeKind(CcDocumentRowRange r) {
		int rangeKind;

		// The whole-sheet test runs first, so such a range gets 1 whatever the column and row
		// tests would say; columns are then tested before rows.
		if (r.isEntireSheet()) {
			rangeKind = 1;
		} else if (r.isEntireColumns()) {
			rangeKind = 5;
		} else if (r.isEntireRows()) {
			rangeKind = 3;
		} else {
			rangeKind = 8;
		}

		return rangeKind;
	}

	/**
	 * Return true which sheet is relative this undo an edit.
	 */
	public boolean belongsTo(com.tf.ccdoc.ActiveSheet as) {
		// Matches only this document instance, compared by identity.
		if (as == doc) {
			return true;
		}

		return false;
	}

}
