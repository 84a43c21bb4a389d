package com.tf.ccdoc;

/**
 * A group of ranges found together (e.g. the merged regions overlapping a range). As a range it
 * is the box around them.
 */
public class RangeGroup extends CellRange {

	private static final long serialVersionUID = 1L;

	public RangeGroup() {
	}

	public RangeGroup(CcDocumentRowRange[] ranges) {
		setRanges(ranges);
	}
}
