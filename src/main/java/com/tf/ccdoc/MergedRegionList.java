package com.tf.ccdoc;

/** The merged regions of a sheet, with searches that return groups of regions. */
public class MergedRegionList extends RegionList {

	private static final long serialVersionUID = 1L;

	public MergedRegionList() {
	}

	public MergedRegionList(RegionList shared) {
		super(shared);
	}

	/** The regions sharing a cell with r, or null when there are none. */
	public RangeGroup findOverlapping(CcDocumentRowRange r) {
		CcDocumentRowRange[] rs = intersecting(r);
		return rs.length == 0 ? null : new RangeGroup(rs);
	}

	public RangeGroup getOverlapping(CcDocumentRowRange r) { return findOverlapping(r); }

	/** The regions sharing a cell with any range of the list (possibly empty). */
	public RangeGroup getAffected(RangeList ranges) {
		return getAffected(ranges == null ? null : ranges.getRanges());
	}

	/**
	 * The regions sharing a cell with any of the ranges, or null when there are none (a shift asks
	 * before it destroys merged regions only when there are some).
	 */
	public RangeGroup getAffected(CcDocumentRowRange[] ranges) {
		RangeGroup g = new RangeGroup();
		for (int i = 0; i < size(); i++) {
			for (int j = 0; ranges != null && j < ranges.length; j++) {
				if (ranges[j] != null && get(i).intersects(ranges[j])) {
					g.add(get(i));
					break;
				}
			}
		}
		return g.size() == 0 ? null : g;
	}

	/** The regions wholly inside r. */
	public MergedRangeList getContained(CcDocumentRowRange r) {
		return new MergedRangeList(getRegionsWithin(r));
	}

	/** Copies of the regions wholly inside r. */
	public CcDocumentRowRange[] getRangesIn(CcDocumentRowRange r) {
		CcDocumentRowRange[] in = getRegionsWithin(r);
		CcDocumentRowRange[] copy = new CcDocumentRowRange[in == null ? 0 : in.length];
		for (int i = 0; i < copy.length; i++) {
			copy[i] = (CcDocumentRowRange) in[i].clone();
		}
		return copy;
	}

	/** Removes the regions wholly inside r. */
	public void removeRange(CcDocumentRowRange r) {
		CcDocumentRowRange[] in = getRegionsWithin(r);
		if (in != null) {
			removeAll(in);
		}
	}

	/** Adds (copies of) the regions not already present. */
	public void addRanges(CcDocumentRowRange[] ranges) {
		for (int i = 0; ranges != null && i < ranges.length; i++) {
			if (ranges[i] != null && !contains(ranges[i])) {
				add((CcDocumentRowRange) ranges[i].clone());
			}
		}
	}

	/** The regions sharing a cell with r, or null when there are none. */
	public CcDocumentRowRange[] findRegions(CcDocumentRowRange r) {
		CcDocumentRowRange[] found = intersecting(r);
		return found == null || found.length == 0 ? null : found;
	}
}
