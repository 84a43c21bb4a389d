package com.tf.calcedit.undo;

import javax.swing.undo.UndoableEdit;

/**
 * An edit that records the state it undoes to (captureState, before the change) and the state it
 * redoes to (captureRedoState, after the change).
 */
public interface SnapshotEdit extends UndoableEdit {

	void captureState();

	void captureRedoState();
}
