package com.tf.ccdoc;

import java.util.ArrayList;

/** A store of ranges anchored on a sheet, searched by area. */
public class RangeStore extends RegionList {

	private static final long serialVersionUID = 1L;

	public RangeStore() {
	}

	public RangeStore(CcDocumentRowRange[] ranges) {
		addAll(ranges);
	}

	/** A view sharing the regions of shared (a sheet keeps its merged regions so). */
	public RangeStore(RegionList shared) {
		super(shared);
	}

	/** The stored ranges wholly inside r. */
	public RangeStore getAnchorsWithin(CcDocumentRowRange r) {
		return new RangeStore(getRegionsWithin(r));
	}

	/** Removes the stored ranges wholly inside r. */
	public void removeAnchors(CcDocumentRowRange r) {
		removeAll(getRegionsWithin(r));
	}

	/** Adds the ranges not stored yet (null adds none). */
	public void addAnchors(CcDocumentRowRange[] ranges) {
		for (int i = 0; ranges != null && i < ranges.length; i++) {
			if (ranges[i] != null && indexOf(ranges[i]) < 0) {
				add(ranges[i]);
			}
		}
	}

	/**
	 * Moves the stored ranges wholly inside r by the offset of r's top-left to row, col. A moved
	 * range equal to one stored already is dropped.
	 */
	public void moveAnchors(CcDocumentRowRange r, int row, int col) {
		CcDocumentRowRange[] within = getRegionsWithin(r);
		CcDocumentRowRange[] moved = new CcDocumentRowRange[within.length];
		for (int i = 0; i < within.length; i++) {
			moved[i] = (CcDocumentRowRange) within[i].clone();
			moved[i].shift(row - r.getFirstRow(), col - r.getFirstColumn());
		}
		removeAll(within);
		addAnchors(moved);
	}

	/** The stored ranges sharing a cell with r. */
	public RangeStore getAnchorsIntersecting(CcDocumentRowRange r) {
		return new RangeStore(intersecting(r));
	}

	/** The stored ranges wholly inside r. */
	public CcDocumentRowRange[] getRangesWithin(CcDocumentRowRange r) {
		return getRegionsWithin(r);
	}

	/** The stored ranges that r cuts: they share cells with r but are not inside it; null if none. */
	public CcDocumentRowRange[] getPartialRanges(CcDocumentRowRange r) {
		ArrayList res = new ArrayList();
		for (int i = 0; i < size(); i++) {
			if (get(i).intersects(r) && !r.contains(get(i))) res.add(get(i));
		}
		return res.isEmpty() ? null : (CcDocumentRowRange[]) res.toArray(new CcDocumentRowRange[res.size()]);
	}
}
