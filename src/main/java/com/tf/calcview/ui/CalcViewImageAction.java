package com.tf.calcview.ui;

import com.tf.calcview.view.CalcViewAccessor;

/**
 * Holds while the document is not read-only, so objects, comments and cell contents may be
 * inserted or changed. Actions enabled in read-only mode skip it.
 */
public final class CalcViewImageAction extends ActionBinding {

	public static final CalcViewImageAction INSTANCE = new CalcViewImageAction();
	public static final ActionBinding BINDING = INSTANCE;
	public static final CalcViewImageAction instance = INSTANCE;

	private CalcViewImageAction() {
	}

	protected boolean isEnabled() {
		return hasDocument() && !CalcViewAccessor.ViewModes.isReadOnly();
	}

	boolean guardsEditing() {
		return true;
	}
}
