package com.tf.calcedit.action;

import com.tf.calcedit.view.CalcEditBookView;

import java.awt.event.ActionEvent;

/**
 * Enter in the formula bar: enters the edited text into the cells and moves the cell cursor down (within a selection of several cells, to the next cell of it).
 */
public class EnterAction extends CalcEditAction {

	public static final String ACTION_NAME = "EnterAction";

	public static final EnterAction INSTANCE = new EnterAction();

	protected EnterAction() {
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
			view.commitEdit();
		}
		if (view.isMoveAfterEnter()) {
			view.moveAfterEnter(1, 0);
		}
		view.requestFocus();
	}
}
