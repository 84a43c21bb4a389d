package com.tf.calcview.ui;

/**
 * Holds while the active book view has an active sheet to select in. Dialogs that hide
 * themselves to let the user pick a range call refresh()/updateState() when they come back.
 */
public final class CalcViewSelectAllAction extends ActionBinding {

	public static final CalcViewSelectAllAction INSTANCE = new CalcViewSelectAllAction();
	public static final ActionBinding BINDING = INSTANCE;
	public static final CalcViewSelectAllAction instance = INSTANCE;

	private CalcViewSelectAllAction() {
	}

	protected boolean isEnabled() {
		return hasActiveSheet();
	}
}
