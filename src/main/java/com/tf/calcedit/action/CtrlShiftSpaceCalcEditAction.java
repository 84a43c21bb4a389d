/*
 * Widens the selection of the active frame's edit book view through getEditBookView; with no such
 * view the key does nothing.
 */
package com.tf.calcedit.action;

import com.tf.calcedit.view.CalcEditBookView;

import java.awt.event.ActionEvent;

/**
 * Ctrl+Shift+Space: selects the whole sheet.
 */
public class CtrlShiftSpaceCalcEditAction extends CalcEditAction {

	public static final String ACTION_NAME = "CtrlShiftSpaceAction";

	public static final CtrlShiftSpaceCalcEditAction INSTANCE = new CtrlShiftSpaceCalcEditAction();

	protected CtrlShiftSpaceCalcEditAction() {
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
		// Skipped during a cell edit; both flags are true here, against (true, false) for
		// Shift+Space.
		if (!view.isEditing()) {
			view.extendSelection(true, true);
		}
	}
}
