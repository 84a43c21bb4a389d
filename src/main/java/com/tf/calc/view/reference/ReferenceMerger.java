/*
 * Builds one bounding range from two cell-range lists: every range of the first list, then of the
 * second, has a single cell swapped for the sheet's merged region covering it, and the inherited
 * targetRange grows by union to enclose them all.
 */
package com.tf.calc.view.reference;

import com.tf.calcview.view.RangeReference;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;

/**
 * Combines the ranges of two range lists into a single target range,
 * expanding single cells to the merged region that contains them.
 */
public class ReferenceMerger extends RangeReference {
	public ReferenceMerger(ActiveSheet sheet, CellRange range1, CellRange range2) {
		if (range1 != null) {
			for (int i = 0; i < range1.getCount(); i++) {
				CcDocumentRowRange range = range1.getRange(i);

				// Only single cells are looked up, so a range that just overlaps a merged region
				// is used as given.
				if (range.isSingleCell()) {
					CcDocumentRowRange deRange = sheet.getMergedCells().getMergedRange(range.getRow(), range.getCol());

					if (deRange != null) {
						range = deRange;
					}
				}

				// The first range is cloned so that later unions grow a separate object rather
				// than the list's own range; with both lists null or empty, targetRange is left
				// untouched here.
				if (this.targetRange == null) {
					this.targetRange = (CcDocumentRowRange) range.clone();
				} else {
					this.targetRange.union(range);
				}
			}
		}

		if (range2 != null) {
			for (int i = 0; i < range2.getCount(); i++) {
				CcDocumentRowRange range = range2.getRange(i);

				if (range.isSingleCell()) {
					CcDocumentRowRange deRange = sheet.getMergedCells().getMergedRange(range.getRow(), range.getCol());

					if (deRange != null) {
						range = deRange;
					}
				}

				if (this.targetRange == null) {
					this.targetRange = (CcDocumentRowRange) range.clone();
				} else {
					this.targetRange.union(range);
				}
			}
		}
	}
}
