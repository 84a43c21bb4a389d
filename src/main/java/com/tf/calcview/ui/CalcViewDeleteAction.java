package com.tf.calcview.ui;

/**
 * Holds while cells are selected (not drawing shapes): the binding of the commands that work
 * on cell ranges. Updated when the shape selection changes.
 */
public final class CalcViewDeleteAction extends ActionBinding {

	public static final CalcViewDeleteAction INSTANCE = new CalcViewDeleteAction();
	public static final ActionBinding BINDING = INSTANCE;
	public static final CalcViewDeleteAction instance = INSTANCE;

	private CalcViewDeleteAction() {
	}

	protected boolean isEnabled() {
		return getRangeSelection() != null;
	}
}
