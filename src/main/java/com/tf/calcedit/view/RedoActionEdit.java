package com.tf.calcedit.view;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.RangeList;

import javax.swing.undo.CannotRedoException;

/**
 * The last step of an undoable cell entry: redoing it selects the range the entry was made into.
 * @see UndoActionEdit
 */
public class RedoActionEdit extends UndoActionEdit {

	public RedoActionEdit(ActiveSheet sheet, RangeList range, byte selection) {
		super(sheet, range, selection);
	}

	public void redo() throws CannotRedoException {
		super.redo();
		select();
	}
}
