package com.tf.calcedit.action;

import com.tf.calcedit.view.CalcEditBookView;

import java.awt.event.ActionEvent;

/**
 * Alt+Enter: a line break in the edited text; on a cell that is not edited, starts editing it with its content.
 */
public class SoftEnterCalcEditAction extends CalcEditAction {

	public static final String ACTION_NAME = "softEnterAction";

	public static final SoftEnterCalcEditAction INSTANCE = new SoftEnterCalcEditAction();

	protected SoftEnterCalcEditAction() {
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
			view.insertEditText("\n");
		} else {
			view.editActiveCell();
		}
	}
}
