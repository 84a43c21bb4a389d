package com.tf.calcedit.action;

import com.tf.calcedit.view.CalcEditBookView;

import java.awt.event.ActionEvent;

/**
 * Leaves the cell edit without entering the text (the cancel button of the formula bar, the first step of Escape).
 */
public class EnterAction2 extends CalcEditAction {

	public static final String ACTION_NAME = "EnterAction2";

	public static final EnterAction2 INSTANCE = new EnterAction2();

	protected EnterAction2() {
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
			view.cancelEdit();
		}
	}
}
