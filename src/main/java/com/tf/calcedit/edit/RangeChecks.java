package com.tf.calcedit.edit;

import com.tf.calcview.edit.CVEditTypes;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;

/**
 * Checks of paste target ranges: their place in the sheet and their overlap with the copied
 * ranges.
 */
public final class RangeChecks {

	private RangeChecks() {
	}

	/**
	 * True when a block of the given kind (1 whole sheet, 3 whole rows, 5 whole columns) cannot go
	 * to the target: whole rows must start in the first column, whole columns in the first row,
	 * a whole sheet in the first cell. Cells (8) fit anywhere.
	 */
	public static boolean conflictsWithKind(int kind, CcDocumentRowRange target) {
		if (target == null) {
			return true;
		}
		switch (kind) {
		case CVEditTypes.SHEET:
			return target.getFirstRow() != 0 || target.getFirstColumn() != 0;
		case CVEditTypes.ROWS:
			return target.getFirstColumn() != 0;
		case CVEditTypes.COLUMNS:
			return target.getFirstRow() != 0;
		default:
			return false;
		}
	}

	/** True when the target is missing or reaches outside the sheet. */
	public static boolean isInvalidTarget(CcDocumentRowRange target) {
		return target == null || target.getFirstRow() < 0 || target.getFirstColumn() < 0
				|| target.getLastRow() > ActiveSheet.MAX_ROW || target.getLastColumn() > ActiveSheet.MAX_COLUMN
				|| target.getLastRow() < target.getFirstRow() || target.getLastColumn() < target.getFirstColumn();
	}

	/**
	 * The first source range that overlaps the target on the same sheet, or null when none does.
	 */
	public static CcDocumentRowRange findOverlap(ActiveSheet sourceSheet, CcDocumentRowRange[] sources,
			ActiveSheet targetSheet, CcDocumentRowRange target) {
		if (sourceSheet != targetSheet || sources == null || target == null) {
			return null;
		}
		for (int i = 0; i < sources.length; i++) {
			if (sources[i] != null && sources[i].intersects(target)) {
				return sources[i];
			}
		}
		return null;
	}

	/** True when any range of a overlaps any range of b. */
	public static boolean intersects(CcDocumentRowRange[] a, CcDocumentRowRange[] b) {
		if (a == null || b == null) {
			return false;
		}
		for (int i = 0; i < a.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i] != null && b[j] != null && a[i].intersects(b[j])) {
					return true;
				}
			}
		}
		return false;
	}

	/** True when the two ranges share a cell. */
	public static boolean overlaps(CcDocumentRowRange a, CcDocumentRowRange b) {
		return a != null && b != null && a.intersects(b);
	}
}
