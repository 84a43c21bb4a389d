package com.tf.calcview.ui;

import com.tf.ccdoc.RangeList;

/**
 * Holds while the selection can be moved as one block: shapes, or a single cell range.
 */
public final class CalcViewCutAction extends ActionBinding {

	public static final CalcViewCutAction INSTANCE = new CalcViewCutAction();

	private CalcViewCutAction() {
	}

	protected boolean isEnabled() {
		Object selection = getSelection();
		if (selection instanceof RangeList) {
			return ((RangeList) selection).getRangeCount() <= 1;
		}
		return selection != null;
	}
}
