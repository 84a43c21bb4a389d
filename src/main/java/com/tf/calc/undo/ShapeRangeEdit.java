/*
 * Captures the selected shapes of a range list as clipboard data when built. Undo pastes that data
 * back into the saved range and restores the range list. Redo clears the ranges, removes every
 * shape on the sheet and sets the range list again.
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
import com.tf.drawing.IShapeList;
import com.tf.drawing.Shape;

import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;

public class ShapeRangeEdit extends AbstractUndoableEdit implements
		com.tf.calcedit.undo.SheetBoundEdit {

	private String name;

	private CalcSheetView view;

	private SheetDocument doc;

	protected CopyData selectionState;

	private RangeList state;

	public ShapeRangeEdit(String name, CalcSheetView view, SheetDocument doc,
			RangeList state) {

		this.name = name;
		this.view = view;
		this.doc = doc;
		this.state = state;

		// Taken at construction, so undo restores the shapes that were selected at that moment.
		selectionState = new SheetClipboard(view.getRangeSet(), doc, state.getSelectedShapes(),
				false);
	}

	protected void applySelectionEdit(BaseBookView view,
			com.tf.ccdoc.ActiveSheet sheet, CopyData selectionCopyData) {
		PasteSpecialOptions psp = new PasteSpecialOptions(
				false);
		psp.setProperty("bookView", view);
		psp.setProperty("sheet", sheet);

		com.tf.calcview.edit.CopyRequest target = null;

		target = new com.tf.calcview.edit.CopyRequest(
				0, 1);

		target.setProperty("bookView", view);
		target.setProperty("book", sheet.getBook());
		target.setProperty("sheet", sheet);
		// The copy target and the paste options each receive their own clone of the saved range.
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

		// Undo acts only when the document is still the sheet the state was recorded on; otherwise
		// only the base undo state changes.
		if (com.tf.calcedit.util.SheetUtils.isSameSheet(doc.getSheetId(),
				state.getSheetId())) {
			doc.getSelection().select(selectionState.getRange());
			applySelectionEdit(view, doc, selectionState);

			// A clone is set so the stored state stays untouched for a later redo.
			doc.setRangeList((RangeList) state.clone());
		}
	}

	/**
	 * Redo the edit
	 */
	public void redo() {
		super.redo();

		RangeList r = (RangeList) state.clone();
		// Redo works on a clone so the stored state can be reused by undo.
		doc.clearRanges(r, true);
		removeShapes();

		doc.setRangeList(r);
	}

	/**
	 * remove shapes
	 */
	private void removeShapes() {
		IShapeList shapeList = doc.getShapeList();
		Shape shape = null;

		if (shapeList.getShapeCount() > 0) {
			// Shapes are first copied into a separate list, so removals do not disturb the indices
			// being read from the live shape list.
			List shapes = new ArrayList();

			for (int i = 0; i < shapeList.getShapeCount(); i++) {
				shapes.add(shapeList.getShape(i));
			}

			for (int i = 0; i < shapes.size(); i++) {
				shapeList.removeShape((Shape) shapes.get(i));
			}
		}
	}

	/**
	 * Return true which sheet is relative this undo an edit.
	 */
	public boolean belongsTo(com.tf.ccdoc.ActiveSheet as) {
		// An identity check: only this very document instance matches.
		if (as == doc) {
			return true;
		}

		return false;
	}

}
