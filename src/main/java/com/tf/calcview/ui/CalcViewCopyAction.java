package com.tf.calcview.ui;

/**
 * Holds while the active book is shown in a book view.
 */
public final class CalcViewCopyAction extends ActionBinding {

	public static final CalcViewCopyAction INSTANCE = new CalcViewCopyAction();
	public static final ActionBinding BINDING = INSTANCE;
	public static final CalcViewCopyAction instance = INSTANCE;

	private CalcViewCopyAction() {
	}

	protected boolean isEnabled() {
		return hasBookView();
	}
}
