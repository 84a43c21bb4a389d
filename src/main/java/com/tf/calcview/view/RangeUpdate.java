package com.tf.calcview.view;

import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.ccdoc.CcDocumentRowRange;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * A step of a compound edit that redraws a range of the active sheet when the edit is undone or
 * redone (e.g. the cells an auto-fill touched).
 */
public class RangeUpdate extends AbstractUndoableEdit {

	private final CcDocumentRowRange range;

	public RangeUpdate(CcDocumentRowRange range) {
		this.range = range == null ? null : (CcDocumentRowRange) range.clone();
	}

	public CcDocumentRowRange getRange() {
		return range;
	}

	public void undo() throws CannotUndoException {
		super.undo();
		refresh();
	}

	public void redo() throws CannotRedoException {
		super.redo();
		refresh();
	}

	public boolean isSignificant() {
		return false;
	}

	private void refresh() {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		BaseBookView view = frame == null ? null : frame.getBookView();
		if (view == null || range == null) {
			return;
		}
		for (int i = 0; i < 4; i++) {
			CalcEditorView pane = view.getSheetViewAt(i);
			if (pane != null && pane.isVisible()) {
				java.awt.Rectangle r = pane.rangeRect(range, pane.getVisibleRange());
				if (r != null) {
					pane.repaint(r.x - 3, r.y - 3, r.width + 6, r.height + 6);
				}
			}
		}
	}
}
