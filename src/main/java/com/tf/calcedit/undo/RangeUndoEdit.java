package com.tf.calcedit.undo;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * One step of a shift of cells: the range, and how to shift it back (undo) and again (redo).
 */
public abstract class RangeUndoEdit extends AbstractUndoableEdit {

	protected RangeUndoEdit() {
	}
}
