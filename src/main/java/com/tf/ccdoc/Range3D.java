package com.tf.ccdoc;

/** A range with a sheet span, used while formulas are parsed and rebuilt. */
public class Range3D extends DialogHost {

	private static final long serialVersionUID = 1L;

	public Range3D() {
	}

	public void setSheets(int first, int last) {
		setSheetRange(first, last);
	}

	public boolean equalsRange(Range3D r) {
		return r != null && equals(r);
	}

	/** Grows the range to hold r; the sheet span grows too. */
	public void union(Range3D r) {
		super.union(r);
		setSheetRange(Math.min(getFirstSheet(), r.getFirstSheet()), Math.max(getLastSheet(), r.getLastSheet()));
	}
}
