package com.tf.calcedit.action;

import com.tf.calcedit.view.CalcEditBookView;

import java.awt.event.ActionEvent;

/**
 * Backspace on the sheet: starts editing the active cell with its content removed; while editing, removes the character before the caret.
 */
public class DeletePreviousCharCalcEditAction extends CalcEditAction {

	public static final String ACTION_NAME = "DeletePreviousCharAction";

	public static final DeletePreviousCharCalcEditAction INSTANCE = new DeletePreviousCharCalcEditAction();

	protected DeletePreviousCharCalcEditAction() {
		super(ACTION_NAME, null);
	}

	public boolean isAlwaysEnabled() {
		return true;
	}

	public void actionPerformed(ActionEvent e) {
		CalcEditBookView view = getEditBookView();
		if (view == null) {
			return;
		}
		if (view.isEditing()) {
			view.deletePreviousChar();
		} else {
			view.startTyping("");
		}
	}
}
