package com.tf.xcom.util;

import javax.swing.event.UndoableEditListener;

/**
 * A source of undoable edits: a view or a text field whose edits an undo manager listens to.
 */
public interface UndoSupport {

	void addUndoableEditListener(UndoableEditListener listener);

	void removeUndoableEditListener(UndoableEditListener listener);
}
