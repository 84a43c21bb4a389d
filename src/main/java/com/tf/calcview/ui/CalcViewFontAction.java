package com.tf.calcview.ui;

/**
 * Holds while a font can be applied: cells or shapes are selected, or text is being edited.
 * Updated when the shape selection changes.
 */
public final class CalcViewFontAction extends ActionBinding {

	public static final CalcViewFontAction INSTANCE = new CalcViewFontAction();
	public static final ActionBinding BINDING = INSTANCE;
	public static final CalcViewFontAction instance = INSTANCE;

	private CalcViewFontAction() {
	}

	protected boolean isEnabled() {
		return hasDocument() && (getSelection() != null || isEditing());
	}
}
