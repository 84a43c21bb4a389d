/*
 * Flips the overwrite mode of the edit book view that getEditBookView finds; with none, nothing
 * happens.
 */
package com.tf.calcedit.action;

import com.tf.calcedit.view.CalcEditBookView;

import java.awt.event.ActionEvent;

/**
 * Insert: switches the cell editor between inserting and overwriting typed characters.
 */
public class InsertToggleCalcEditAction extends CalcEditAction {

	public static final String ACTION_NAME = "InsertToggleAction";

	public static final InsertToggleCalcEditAction INSTANCE = new InsertToggleCalcEditAction();

	protected InsertToggleCalcEditAction() {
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
		// Runs with or without a cell edit, unlike the selection keys; each press inverts the
		// current mode.
		view.setOverwriteMode(!view.isOverwriteMode());
	}
}
