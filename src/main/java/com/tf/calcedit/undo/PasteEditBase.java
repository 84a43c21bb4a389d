package com.tf.calcedit.undo;

import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.PasteEntry;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * The undo of a paste of data (text) into a range: the cells of the range are kept when the edit is
 * made (buildPasteCommands, before the paste); undo writes them back (pasteCells), redo pastes the
 * data again (pasteRanges). commandName is the pasted data.
 */
public abstract class PasteEditBase extends AbstractUndoableEdit implements DocumentBound {

	protected BaseBookView bookView;

	protected ActiveSheet sheet;

	protected CcDocumentRowRange[] ranges;

	protected PasteEntry[] pasteCommands;

	protected String commandName;

	protected PasteEditBase(BaseBookView bookView, ActiveSheet sheet, CcDocumentRowRange r, String cmd) {
		this.bookView = bookView;
		this.sheet = sheet;
		this.ranges = new CcDocumentRowRange[] {(CcDocumentRowRange) r.clone()};
		this.commandName = cmd;
		buildPasteCommands();
	}

	protected abstract void buildPasteCommands();

	protected abstract void pasteRanges(BaseBookView view, ActiveSheet sheet, CcDocumentRowRange[] targets);

	protected abstract void pasteCells(BaseBookView view, ActiveSheet sheet, PasteEntry paste);

	/** Selection type of a range: 5 whole sheet, 1 whole rows, 3 whole columns, 8 cells. */
	protected int createSelection(CcDocumentRowRange r) {
		if (r.isWholeSheet()) {
			return 5;
		}
		if (r.isWholeRow()) {
			return 1;
		}
		if (r.isWholeColumn()) {
			return 3;
		}
		return 8;
	}

	public void undo() {
		super.undo();
		for (int i = 0; i < pasteCommands.length; i++) {
			pasteCells(bookView, sheet, pasteCommands[i]);
		}
		sheet.setSelection(new com.tf.ccdoc.RangeList(ranges[0]));
		bookView.repaint();
	}

	public void redo() {
		super.redo();
		pasteRanges(bookView, sheet, CcDocumentRowRange.copyOf(ranges));
		bookView.repaint();
	}

	public boolean belongsTo(ActiveSheet as) {
		return sheet == as;
	}

	public String getPresentationName() {
		return "Paste";
	}
}
