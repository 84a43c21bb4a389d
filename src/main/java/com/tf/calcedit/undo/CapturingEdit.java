package com.tf.calcedit.undo;

/**
 * An edit that captures the sheet before (captureBefore) and after (captureAfter) a change. As a
 * snapshot edit inside a compound edit, the two captures are its undo and redo states.
 */
public interface CapturingEdit extends SnapshotEdit {

	void captureBefore();

	void captureAfter();

	default void captureState() {
		captureBefore();
	}

	default void captureRedoState() {
		captureAfter();
	}
}
