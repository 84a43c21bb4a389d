package com.tf.ccdoc;

/** One area of a reference list, built from a selection's ranges. */
public class RangeArea extends CcDocumentRowRange {

	private static final long serialVersionUID = 1L;

	public RangeArea() {
	}

	public RangeArea(CcDocumentRowRange r) {
		copyFrom(r);
	}

	public static RangeArea[] fromRanges(CcDocumentRowRange[] ranges) {
		if (ranges == null) return new RangeArea[0];
		RangeArea[] res = new RangeArea[ranges.length];
		for (int i = 0; i < ranges.length; i++) {
			res[i] = new RangeArea(ranges[i]);
		}
		return res;
	}
}
