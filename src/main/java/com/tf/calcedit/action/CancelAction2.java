package com.tf.calcedit.action;

import com.tf.calcedit.view.CalcEditBookView;

import java.awt.event.ActionEvent;

/**
 * Ends the cell edit and enters the edited text into the cells (the accept button of the formula bar). A failed entry throws, so that callers keep the selection where it is.
 */
public class CancelAction2 extends CalcEditAction {

	public static final String ACTION_NAME = "CancelAction2";

	public static final CancelAction2 INSTANCE = new CancelAction2();

	protected CancelAction2() {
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
	}
}
