package com.tf.calcedit.action;

import com.tf.calcedit.view.CalcEditBookView;

import java.awt.event.ActionEvent;

/**
 * A typed character on the sheet: starts editing the active cell with the character, replacing its content. The action command holds the typed text.
 */
public class CalcEditKeyTypeAction extends CalcEditAction {

	public static final String ACTION_NAME = "KeyTypeAction";

	public static final CalcEditKeyTypeAction INSTANCE = new CalcEditKeyTypeAction();

	protected CalcEditKeyTypeAction() {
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
