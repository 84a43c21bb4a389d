package com.tf.calcedit.undo;

/**
 * An edit that keeps the old state (captureOldState, before the change) and the new state
 * (captureNewState, after it) of the cells it covers.
 */
public interface UndoTarget extends SnapshotEdit {

	void captureOldState();

	void captureNewState();

	default void captureState() {
		captureOldState();
	}

	default void captureRedoState() {
		captureNewState();
	}
}
