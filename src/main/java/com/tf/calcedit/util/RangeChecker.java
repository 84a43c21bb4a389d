package com.tf.calcedit.util;

import com.tf.ccdoc.CcDocumentRowRange;

/**
 * Checks whether a selection can be copied as one block. A single range always can; several
 * ranges can when they do not overlap and all span the same rows or all span the same columns,
 * so that they join into one block when pasted.
 */
public final class RangeChecker {

	private RangeChecker() {
	}

	/**
	 * @param cellData the cells of the sheet the ranges belong to (not read by the check)
	 * @param ranges the selected ranges
	 */
	public static boolean canCopy(Object cellData, CcDocumentRowRange[] ranges) {
		return canCopy(ranges);
	}

	public static boolean canCopy(CcDocumentRowRange[] ranges) {
		if (ranges == null || ranges.length == 0) {
			return false;
		}
		if (ranges.length == 1) {
			return true;
		}
		for (int i = 0; i < ranges.length; i++) {
			for (int j = i + 1; j < ranges.length; j++) {
				if (ranges[i].intersects(ranges[j])) {
					return false;
				}
			}
		}
		boolean sameRows = true;
		boolean sameColumns = true;
		CcDocumentRowRange first = ranges[0];
		for (int i = 1; i < ranges.length; i++) {
			if (ranges[i].getTop() != first.getTop() || ranges[i].getBottom() != first.getBottom()) {
				sameRows = false;
			}
			if (ranges[i].getLeft() != first.getLeft() || ranges[i].getRight() != first.getRight()) {
				sameColumns = false;
			}
		}
		return sameRows || sameColumns;
	}
}
