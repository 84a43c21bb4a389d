package com.tf.calcview.ui;

import com.tf.calcview.view.CalcViewAccessor;

/**
 * Holds while cell formatting (colors, fonts) may be applied: the document may be changed and
 * the sheet is not protected.
 */
public final class FormattingEnabledCondition extends ActionBinding {

	public static final FormattingEnabledCondition INSTANCE = new FormattingEnabledCondition();

	private FormattingEnabledCondition() {
	}

	protected boolean isEnabled() {
		return hasDocument() && isEditable() && !CalcViewAccessor.ViewModes.isProtected();
	}
}
