package com.tf.calcview.edit;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;

/**
 * The shape of paste target ranges: 1 whole sheet, 3 whole rows, 5 whole columns, 8 cells.
 */
public final class PasteShape {

	private PasteShape() {
	}

	/** The shape of the targets; the first range decides when they differ. */
	public static int detect(ActiveSheet sheet, CcDocumentRowRange[] ranges) {
		if (ranges == null || ranges.length == 0) {
			return CVEditTypes.CELLS;
		}
		return CVEditTypes.getType(ranges[0]);
	}
}
