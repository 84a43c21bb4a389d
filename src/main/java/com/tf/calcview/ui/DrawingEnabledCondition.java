package com.tf.calcview.ui;

import com.tf.calcview.view.CalcViewAccessor;

/**
 * Holds while drawing shapes may be created and changed: the document may be changed and
 * shape editing is allowed.
 */
public final class DrawingEnabledCondition extends ActionBinding {

	public static final DrawingEnabledCondition INSTANCE = new DrawingEnabledCondition();

	private DrawingEnabledCondition() {
	}

	protected boolean isEnabled() {
		return hasDocument() && isEditable() && CalcViewAccessor.ViewModes.isShapeEditAllowed();
	}
}
