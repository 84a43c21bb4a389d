package com.tf.calcview.ui;

import com.tf.ccdoc.RangeList;

/**
 * Holds while whole columns are selected (the column header commands).
 */
public final class ColumnCategory extends ActionBinding {

	public static final ColumnCategory INSTANCE = new ColumnCategory();

	private ColumnCategory() {
	}

	protected boolean isEnabled() {
		RangeList r = getRangeSelection();
		return r != null && r.isEntireColumn();
	}
}
