package com.tf.calcview.ui;

/**
 * Holds while the active frame shows a book: the base condition of nearly every action.
 * The formula edit pane follows it (isActive).
 */
public final class CalcViewPasteAction extends ActionBinding {

	public static final CalcViewPasteAction INSTANCE = new CalcViewPasteAction();
	public static final ActionBinding BINDING = INSTANCE;
	public static final CalcViewPasteAction instance = INSTANCE;

	private CalcViewPasteAction() {
	}

	protected boolean isEnabled() {
		return hasDocument();
	}
}
