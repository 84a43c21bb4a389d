package com.tf.calcedit.view;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.RangeList;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;

/**
 * The first step of an undoable cell entry: undoing it selects the range the entry was made
 * into again.
 * @see RedoActionEdit
 */
public class UndoActionEdit extends AbstractUndoableEdit {

	protected final ActiveSheet sheet;
	protected final RangeList range;
	/** How the entry was made: 0 plain, 1 into each selected cell, 2 as array formula. */
	protected final byte selection;

	public UndoActionEdit(ActiveSheet sheet, RangeList range, byte selection) {
		this.sheet = sheet;
		this.range = range == null ? null : (RangeList) range.clone();
		this.selection = selection;
	}

	public RangeList getRange() {
		return range;
	}

	public byte getSelectionType() {
		return selection;
	}

	public void undo() throws CannotUndoException {
		super.undo();
		if (!(this instanceof RedoActionEdit)) {
			select();
		}
	}

	protected void select() {
		if (sheet != null && range != null) {
			sheet.setSelection((RangeList) range.clone());
		}
	}

	public boolean isSignificant() {
		return false;
	}
}
