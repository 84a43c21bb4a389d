package com.tf.calcedit.action;

import com.tf.calcedit.view.CalcEditBookView;

import java.awt.event.ActionEvent;

/**
 * Tab: enters the edit and moves the cell cursor right (within a selection, to the next cell of it by rows).
 */
public class TabCalcEditAction extends CalcEditAction {

	public static final String ACTION_NAME = "TabAction";

	public static final TabCalcEditAction INSTANCE = new TabCalcEditAction();

	protected TabCalcEditAction() {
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
		view.moveAfterEnter(0, 1);
	}
}
