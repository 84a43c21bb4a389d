package com.tf.calcview.util;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;

/**
 * Creates an iterator over the stored cells of some ranges of a sheet.
 */
public final class CellIteratorFactory {

	private CellIteratorFactory() {
	}

	public static CellIterator create(ActiveSheet sheet, CcDocumentRowRange[] ranges) {
		return CellIterators.create(sheet, ranges);
	}

	public static CellIterator create(ActiveSheet sheet, CcDocumentRowRange range) {
		return CellIterators.create(sheet, range);
	}
}
