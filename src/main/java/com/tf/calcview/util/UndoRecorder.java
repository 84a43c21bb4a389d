package com.tf.calcview.util;

import javax.swing.undo.UndoableEdit;

/**
 * Attached to a model for the length of one edit, it turns the model's changes into undoable
 * edits and posts them where the edit's undo update collects them.
 */
public interface UndoRecorder {

	/** Posts edit to the undo support this recorder writes to. */
	void record(UndoableEdit edit);
}
