package com.tf.ccdoc;

/** The merged regions of a sheet, searched by cell or range. */
public class MergeTable extends RegionList {

	private static final long serialVersionUID = 1L;

	public MergeTable() {
	}

	public MergeTable(RegionList shared) {
		super(shared);
	}

	/** The regions sharing a cell with r, or null when there are none. */
	public CcDocumentRowRange[] getIntersecting(CcDocumentRowRange r) {
		CcDocumentRowRange[] rs = intersecting(r);
		return rs.length == 0 ? null : rs;
	}

	/** The regions sharing a cell with r, or null when there are none. */
	public CcDocumentRowRange[] getMergesIn(CcDocumentRowRange r) {
		CcDocumentRowRange[] rs = intersecting(r);
		return rs.length == 0 ? null : rs;
	}
}
