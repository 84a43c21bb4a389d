package com.tf.calcview.ui;

import com.tf.ccdoc.RangeList;

/**
 * Holds while the selection allows column commands: cells are selected and they are not whole
 * rows only.
 */
public final class CalcViewColumnAction extends ActionBinding {

	public static final CalcViewColumnAction INSTANCE = new CalcViewColumnAction();
	public static final ActionBinding BINDING = INSTANCE;
	public static final CalcViewColumnAction instance = INSTANCE;

	private CalcViewColumnAction() {
	}

	protected boolean isEnabled() {
		RangeList r = getRangeSelection();
		return r != null && (r.isEntireSheet() || !r.isEntireRow());
	}
}
