package com.tf.calcview.ui;

import com.tf.ccdoc.RangeList;

/**
 * Holds while whole rows are selected (the row header commands).
 */
public final class RowCategory extends ActionBinding {

	public static final RowCategory INSTANCE = new RowCategory();

	private RowCategory() {
	}

	protected boolean isEnabled() {
		RangeList r = getRangeSelection();
		return r != null && r.isEntireRow();
	}
}
