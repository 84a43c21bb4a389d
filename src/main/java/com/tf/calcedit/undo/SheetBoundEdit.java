package com.tf.calcedit.undo;

import com.tf.ccdoc.ActiveSheet;

import javax.swing.undo.UndoableEdit;

/**
 * An undoable edit that changes one sheet. belongsTo tells whether the edit works on the given
 * sheet, so the edits of a sheet can be found when it goes away.
 */
public interface SheetBoundEdit extends UndoableEdit {

	boolean belongsTo(ActiveSheet sheet);
}
