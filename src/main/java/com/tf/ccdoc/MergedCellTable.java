package com.tf.ccdoc;

/** The merged cells of a sheet: lookups by cell, range searches and merging. */
public class MergedCellTable extends MergeTable {

	private static final long serialVersionUID = 1L;

	public MergedCellTable() {
	}

	public MergedCellTable(RegionList shared) {
		super(shared);
	}

	/** The regions wholly inside r, or null when there are none. */
	public CcDocumentRowRange[] getContained(CcDocumentRowRange r) {
		CcDocumentRowRange[] rs = getRegionsWithin(r);
		return rs.length == 0 ? null : rs;
	}

	/**
	 * Merges r: regions it crosses are taken into it and replaced by one region; returns the
	 * merged region.
	 */
	public CcDocumentRowRange merge(CcDocumentRowRange r) {
		CcDocumentRowRange m = expand(r);
		removeAll(intersecting(m));
		list.add(m);
		return m;
	}
}
