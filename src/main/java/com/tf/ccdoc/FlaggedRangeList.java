package com.tf.ccdoc;

import java.util.ArrayList;

/**
 * A list of flagged ranges: the merged regions of a sheet (cells whose style carries the merge
 * flag), as the paste of cells sees them. Made over a sheet's regions it shares their backing
 * list, so removals go to the sheet.
 */
public class FlaggedRangeList extends RegionList {

	private static final long serialVersionUID = 1L;

	public FlaggedRangeList() {
	}

	public FlaggedRangeList(CcDocumentRowRange[] ranges) {
		addAll(ranges);
	}

	/** A view sharing the regions of shared. */
	public FlaggedRangeList(RegionList shared) {
		super(shared);
	}

	/** The regions lying wholly inside r, or null when there are none. */
	public CcDocumentRowRange[] findIncluded(CcDocumentRowRange r) {
		CcDocumentRowRange[] rs = getRegionsWithin(r);
		return rs.length == 0 ? null : rs;
	}

	/** The regions that r cuts (sharing cells with r, reaching outside it), or null when none. */
	public CcDocumentRowRange[] findLinked(CcDocumentRowRange r) {
		CcDocumentRowRange[] rs = cutBy(r);
		return rs.length == 0 ? null : rs;
	}

	/** Removes the regions lying wholly inside r. */
	public void removeWithin(CcDocumentRowRange r) {
		removeAll(getRegionsWithin(r));
	}

	/** The regions sharing a cell with the area: those a paste into the area replaces. */
	public FlaggedRangeList findExcepted(CcDocumentRowRange area) {
		return new FlaggedRangeList(intersecting(area));
	}

	/**
	 * The regions that the ranges of the selection cut: their cells are left alone by a paste into
	 * the selection. Null when there are none.
	 */
	public CcDocumentRowRange[] getBlockedRanges(RangeList selection) {
		if (selection == null) {
			return null;
		}
		CcDocumentRowRange[] ranges = selection.getRanges();
		ArrayList res = new ArrayList();
		for (int i = 0; ranges != null && i < ranges.length; i++) {
			CcDocumentRowRange[] cut = cutBy(ranges[i]);
			for (int k = 0; k < cut.length; k++) {
				if (!res.contains(cut[k])) {
					res.add(cut[k]);
				}
			}
		}
		return res.isEmpty() ? null : (CcDocumentRowRange[]) res.toArray(new CcDocumentRowRange[res.size()]);
	}

	/**
	 * True when the range cuts a region (shares cells with it without holding all of it): then
	 * the range cannot take a paste as it is.
	 */
	public boolean isFree(CcDocumentRowRange range) {
		return range != null && cutBy(range).length > 0;
	}

	private CcDocumentRowRange[] cutBy(CcDocumentRowRange r) {
		ArrayList res = new ArrayList();
		for (int i = 0; i < size(); i++) {
			if (get(i).intersects(r) && !r.contains(get(i))) {
				res.add(get(i));
			}
		}
		return (CcDocumentRowRange[]) res.toArray(new CcDocumentRowRange[res.size()]);
	}
}
