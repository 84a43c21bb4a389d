package com.tf.ccdoc;

/** A list of ranges of a sheet (e.g. the used blocks of rows). */
public class RowRangeList extends RegionList {

	private static final long serialVersionUID = 1L;

	public RowRangeList() {
	}

	public RowRangeList(RegionList shared) {
		super(shared);
	}
}
