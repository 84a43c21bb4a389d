package com.tf.calcedit.action;

import com.tf.calcedit.view.CalcEditBookView;

import java.awt.event.ActionEvent;

/**
 * A digit (or sign) of the number pad typed on the sheet: starts editing the active cell with it.
 */
public class NumberCalcEditAction extends CalcEditAction {

	public static final String ACTION_NAME = "NumberAction";

	public static final NumberCalcEditAction INSTANCE = new NumberCalcEditAction();

	protected NumberCalcEditAction() {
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
		String text = e == null ? null : e.getActionCommand();
		if (text == null || text.length() == 0 || view.isEditing()) {
			return;
		}
		view.startTyping(text);
	}
}
