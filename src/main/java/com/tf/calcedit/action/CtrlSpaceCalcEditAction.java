/*
 * Widens the selection of the active frame's edit book view; when getEditBookView finds none, or a
 * cell is being edited, the key does nothing.
 */
package com.tf.calcedit.action;

import com.tf.calcedit.view.CalcEditBookView;

import java.awt.event.ActionEvent;

/**
 * Ctrl+Space: selects the whole columns of the selection.
 */
public class CtrlSpaceCalcEditAction extends CalcEditAction {

	public static final String ACTION_NAME = "CtrlSpaceAction";

	public static final CtrlSpaceCalcEditAction INSTANCE = new CtrlSpaceCalcEditAction();

	protected CtrlSpaceCalcEditAction() {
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
		// Only the second flag is set, the mirror of Shift+Space's (true, false).
		if (!view.isEditing()) {
			view.extendSelection(false, true);
		}
	}
}
