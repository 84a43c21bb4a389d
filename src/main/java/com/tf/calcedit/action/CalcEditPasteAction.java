package com.tf.calcedit.action;

import com.tf.calcedit.edit.AbstractCalcEdit;
import com.tf.calcedit.edit.EditOptions;
import com.tf.calcedit.view.CalcEditBookView;
import com.tf.calcview.ui.ActionBinding;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Base of the paste action. The last one built is kept in {@link #instance}, so that code of the
 * edit layer can paste with the options it prepared.
 */
public abstract class CalcEditPasteAction extends CalcEditAction {

	public static final String ACTION_NAME = "PasteAction";

	/** The paste action of the application (the last one built). */
	public static CalcEditPasteAction instance;

	protected CalcEditPasteAction(ActionBinding[] bindings) {
		super(ACTION_NAME, bindings);
		instance = this;
	}

	/**
	 * Pastes the clipboard into the ranges of the options ("bookView", "sheet", "ranges",
	 * "pasteSpecial") and posts the paste as one undoable edit of the book view.
	 */
	public void paste(EditOptions options) {
		AbstractCalcEdit edit = new com.tf.calc.edit.PasteSpecialEdit();
		if (!edit.isEnabled()) {
			return;
		}
		edit.perform(options);
		AbstractUndoableEdit undo = edit.getUndoableEdit();
		Object view = options.get("bookView");
		if (undo != null && view instanceof CalcEditBookView) {
			((CalcEditBookView) view).getUndoSupport().postEdit(undo);
		}
	}
}
