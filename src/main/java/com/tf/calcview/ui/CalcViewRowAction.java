package com.tf.calcview.ui;

import com.tf.ccdoc.RangeList;

/**
 * Holds while the selection allows row commands: cells are selected and they are not whole
 * columns only.
 */
public final class CalcViewRowAction extends ActionBinding {

	public static final CalcViewRowAction INSTANCE = new CalcViewRowAction();

	private CalcViewRowAction() {
	}

	protected boolean isEnabled() {
		RangeList r = getRangeSelection();
		return r != null && (r.isEntireSheet() || !r.isEntireColumn());
	}
}
