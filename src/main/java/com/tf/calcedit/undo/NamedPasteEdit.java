package com.tf.calcedit.undo;

import com.tf.ccdoc.CcDocumentRowRange;

/**
 * The undo of a paste that has a name for the undo menu. The step is complete when made; the
 * subclass puts the overwritten cells back on undo and pastes again on redo.
 */
public abstract class NamedPasteEdit extends CalcUndoEdit {

	protected NamedPasteEdit(String name) {
		super(name);
		end();
	}

	/** Runs before the kept cells are written back on undo. */
	protected void beforeUndo() {
	}

	/** Selection type of a range: 5 whole sheet, 1 whole rows, 3 whole columns, 8 cells. */
	protected int createSelection(CcDocumentRowRange r) {
		if (r == null) {
			return 8;
		}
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
}
