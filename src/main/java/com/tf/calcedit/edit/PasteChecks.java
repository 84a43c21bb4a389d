package com.tf.calcedit.edit;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;

/**
 * Checks of the target of a fill or repeated paste against the copied block.
 */
public final class PasteChecks {

	private PasteChecks() {
	}

	/**
	 * True when copied whole rows, whole columns or a whole sheet (by selection type) cannot be
	 * placed at the target: whole rows need a target that starts in the first column, whole
	 * columns one that starts in the first row.
	 */
	public static boolean isBlocked(int selectionType, CcDocumentRowRange target) {
		return RangeChecks.conflictsWithKind(selectionType, target);
	}

	/** True when the target reaches outside the sheet. */
	public static boolean isLocked(CcDocumentRowRange target) {
		return RangeChecks.isInvalidTarget(target);
	}

	/**
	 * The part of the target that overlaps the source on the same sheet, or null when they do not
	 * overlap.
	 */
	public static CcDocumentRowRange findConflict(ActiveSheet sourceSheet, CcDocumentRowRange source,
			ActiveSheet targetSheet, CcDocumentRowRange target) {
		if (sourceSheet != targetSheet || source == null || target == null || !source.intersects(target)) {
			return null;
		}
		CcDocumentRowRange r = new CcDocumentRowRange();
		r.setIntersection(source, target);
		return r;
	}
}
