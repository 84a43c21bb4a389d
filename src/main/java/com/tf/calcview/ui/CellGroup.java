package com.tf.calcview.ui;

import com.tf.ccdoc.RangeList;

/**
 * Holds while the selected cells form a group that row commands (height, hide, unhide, fit)
 * apply to: cells are selected and they are not whole columns only.
 */
public final class CellGroup extends ActionBinding {

	public static final CellGroup INSTANCE = new CellGroup();
	public static final CellGroup instance = INSTANCE;

	private CellGroup() {
	}

	protected boolean isEnabled() {
		RangeList r = getRangeSelection();
		return r != null && (r.isEntireSheet() || !r.isEntireColumn());
	}
}
