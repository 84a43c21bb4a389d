package com.tf.calc.undo;

import com.tf.ccdoc.ActiveSheet;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;

/**
 * Records a comment edit named "Edit Comment" whose undo and redo only change the base undoable
 * state, and which belongs only to the exact sheet instance given at construction.
 */
public class CommentEdit extends AbstractUndoableEdit implements
		com.tf.calcedit.undo.SheetBoundEdit {

	private ActiveSheet owner;

	public CommentEdit(ActiveSheet owner) {
		this.owner = owner;
	}

	public void prepareEdit() {
	}

	public void finishEdit() {
	}

	public final void undo() throws CannotUndoException {
		super.undo();
	}

	public final void redo() throws CannotUndoException {
		super.redo();
	}

	public boolean belongsTo(ActiveSheet analyzedSheet) {
		return owner == analyzedSheet;
	}

	public final String getPresentationName() {
		return "Edit Comment";
	}
}
