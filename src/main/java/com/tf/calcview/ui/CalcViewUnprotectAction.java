package com.tf.calcview.ui;

import com.tf.calcview.view.CalcViewAccessor;

/**
 * Holds while the active sheet is protected, so that it can be unprotected.
 */
public final class CalcViewUnprotectAction extends ActionBinding {

	public static final CalcViewUnprotectAction INSTANCE = new CalcViewUnprotectAction();

	private CalcViewUnprotectAction() {
	}

	protected boolean isEnabled() {
		return hasDocument() && CalcViewAccessor.ViewModes.isProtected();
	}
}
