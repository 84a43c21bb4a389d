/*
 * Widens the selection of the active frame's edit book view; with no view from getEditBookView, or
 * during a cell edit, the key does nothing.
 */
package com.tf.calcedit.action;

import com.tf.calcedit.view.CalcEditBookView;

import java.awt.event.ActionEvent;

/**
 * Shift+Space: selects the whole rows of the selection.
 */
public class ShiftSpaceCalcEditAction extends CalcEditAction {

	public static final String ACTION_NAME = "ShiftSpaceAction";

	public static final ShiftSpaceCalcEditAction INSTANCE = new ShiftSpaceCalcEditAction();

	protected ShiftSpaceCalcEditAction() {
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
		// Only the first flag is set, where Ctrl+Shift+Space sets both.
		if (!view.isEditing()) {
			view.extendSelection(true, false);
		}
	}
}
