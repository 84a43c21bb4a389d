package com.tf.calcedit.view;

import com.tf.calcview.view.CalcEditorView;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.RangeList;
import com.tf.drawing.ViewportModel;

/**
 * The selection of an edit book view as the edits see it: setting the selected ranges of the
 * active sheet, and the viewport shapes are placed in.
 */
public class CalcSelectionModel {

	private final CalcEditBookView bookView;

	public CalcSelectionModel(CalcEditBookView bookView) {
		this.bookView = bookView;
	}

	public RangeList getSelection() {
		ActiveSheet sheet = bookView.getActiveSheet();
		return sheet == null ? null : sheet.getSelection();
	}

	/** Selects the ranges on the active sheet and shows their active cell. */
	public void setSelection(RangeList ranges) {
		ActiveSheet sheet = bookView.getActiveSheet();
		if (sheet == null || ranges == null) {
			return;
		}
		RangeList sel = (RangeList) ranges.clone();
		if (sel.getCount() > 0 && sel.getActiveRange() == null) {
			sel.setActiveCell(sel.getRange(0).getMinRow(), sel.getRange(0).getMinCol());
		}
		sheet.setSelection(sel);
		CalcEditorView v = bookView.getActiveView();
		if (v != null) {
			v.scrollToCell(sel.getActiveRow(), sel.getActiveColumn());
		}
		bookView.repaintPanes();
	}

	/** Selects one range. */
	public void select(com.tf.ccdoc.CcDocumentRowRange range) {
		if (range != null) {
			setSelection(new RangeList(range));
		}
	}

	/** The viewport (the active pane) shapes are laid out in. */
	public ViewportModel getRenderContext() {
		return bookView.getActiveView();
	}

	public CalcEditBookView getBookView() {
		return bookView;
	}
}
