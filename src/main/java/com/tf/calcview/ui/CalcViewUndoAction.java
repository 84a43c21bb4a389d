package com.tf.calcview.ui;

/**
 * Holds while the document may be changed (not read-only, not a viewer): the binding of the
 * actions that post undoable edits.
 */
public final class CalcViewUndoAction extends ActionBinding {

	public static final CalcViewUndoAction INSTANCE = new CalcViewUndoAction();
	public static final ActionBinding BINDING = INSTANCE;
	public static final CalcViewUndoAction instance = INSTANCE;

	private CalcViewUndoAction() {
	}

	protected boolean isEnabled() {
		return hasDocument() && isEditable();
	}

	boolean guardsEditing() {
		return true;
	}
}
