package com.tf.calcview.ui;

import com.tf.ccdoc.RangeList;

/**
 * Holds while a single cell range is selected, which sorting needs.
 */
public final class CalcViewSortAction extends ActionBinding {

	public static final CalcViewSortAction INSTANCE = new CalcViewSortAction();

	private CalcViewSortAction() {
	}

	protected boolean isEnabled() {
		RangeList r = getRangeSelection();
		return r != null && r.getRangeCount() == 1;
	}
}
