package com.tf.calcview.edit;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;

/**
 * Selection types of copied ranges: 1 whole sheet, 3 whole rows, 5 whole columns, 8 cells.
 * Several ranges of different types give -8.
 */
public final class CVEditTypes {

	public static final int SHEET = 1;
	public static final int ROWS = 3;
	public static final int COLUMNS = 5;
	public static final int CELLS = 8;
	public static final int MIXED = -8;

	private CVEditTypes() {
	}

	public static int getType(CcDocumentRowRange r) {
		if (r.isEntireSheet()) {
			return SHEET;
		} else if (r.isEntireRows()) {
			return ROWS;
		} else if (r.isEntireColumns()) {
			return COLUMNS;
		}
		return CELLS;
	}

	/** The type shared by all the ranges; -8 when they differ or there are none. */
	public static int getEditType(ActiveSheet sheet, CcDocumentRowRange[] ranges) {
		if (ranges == null || ranges.length == 0) {
			return MIXED;
		}
		int type = getType(ranges[0]);
		for (int i = 1; i < ranges.length; i++) {
			if (getType(ranges[i]) != type) {
				return MIXED;
			}
		}
		return type;
	}
}
