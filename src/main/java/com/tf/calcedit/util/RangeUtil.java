package com.tf.calcedit.util;

import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;

/**
 * Range comparisons used by the undo of paste edits.
 */
public final class RangeUtil {

	private RangeUtil() {
	}

	/** Whether the list holds exactly the given ranges, in the same order. */
	public static boolean equalRanges(RangeList list, CcDocumentRowRange[] ranges) {
		if (list == null || ranges == null) {
			return list == null && ranges == null;
		}
		if (list.getRangeCount() != ranges.length) {
			return false;
		}
		for (int i = 0; i < ranges.length; i++) {
			if (!sameArea(list.getRange(i), ranges[i])) {
				return false;
			}
		}
		return true;
	}

	public static boolean equalRanges(RangeList a, RangeList b) {
		if (a == null || b == null) {
			return a == b;
		}
		return equalRanges(a, b.getRanges());
	}

	/** Whether two ranges cover the same cells. */
	public static boolean sameArea(CcDocumentRowRange a, CcDocumentRowRange b) {
		if (a == null || b == null) {
			return a == b;
		}
		return a.getTop() == b.getTop() && a.getLeft() == b.getLeft()
			&& a.getBottom() == b.getBottom() && a.getRight() == b.getRight();
	}
}
