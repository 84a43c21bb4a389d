package com.tf.calcedit.action;

import com.tf.calcedit.view.CalcEditBookView;

import java.awt.event.ActionEvent;

/**
 * Shift+Enter: enters the edit and moves the cell cursor up (within a selection, to the previous cell of it).
 */
public class ShiftEnterCalcEditAction extends CalcEditAction {

	public static final String ACTION_NAME = "ShiftEnterAction";

	public static final ShiftEnterCalcEditAction INSTANCE = new ShiftEnterCalcEditAction();

	protected ShiftEnterCalcEditAction() {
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
		view.moveAfterEnter(-1, 0);
	}
}
