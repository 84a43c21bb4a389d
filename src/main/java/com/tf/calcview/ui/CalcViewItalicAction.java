package com.tf.calcview.ui;

/**
 * Holds while formatting may be applied: the document may be changed and something is
 * selected (cells or shapes).
 */
public final class CalcViewItalicAction extends ActionBinding {

	public static final CalcViewItalicAction INSTANCE = new CalcViewItalicAction();
	public static final ActionBinding BINDING = INSTANCE;
	public static final CalcViewItalicAction instance = INSTANCE;

	private CalcViewItalicAction() {
	}

	protected boolean isEnabled() {
		return isEditable() && getSelection() != null;
	}
}
