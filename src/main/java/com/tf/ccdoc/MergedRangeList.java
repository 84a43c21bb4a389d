package com.tf.ccdoc;

import java.util.ArrayList;

/** The merged regions of a sheet as a plain list; also a list of some of them (getContained). */
public class MergedRangeList extends RegionList {

	private static final long serialVersionUID = 1L;

	public MergedRangeList() {
	}

	public MergedRangeList(RegionList shared) {
		super(shared);
	}

	public MergedRangeList(CcDocumentRowRange[] ranges) {
		addAll(ranges);
	}

	/** The regions sharing a cell with r, or null when there are none. */
	public CcDocumentRowRange[] findOverlapping(CcDocumentRowRange r) {
		CcDocumentRowRange[] res = intersecting(r);
		return res.length == 0 ? null : res;
	}

	/** The regions sharing a cell with any range of the list, or null when there are none. */
	public CcDocumentRowRange[] findAllOverlapping(CellRange ranges) {
		ArrayList res = new ArrayList();
		for (int i = 0; i < size(); i++) {
			for (int j = 0; j < ranges.size(); j++) {
				if (get(i).intersects(ranges.get(j))) {
					res.add(get(i));
					break;
				}
			}
		}
		return res.isEmpty() ? null : (CcDocumentRowRange[]) res.toArray(new CcDocumentRowRange[res.size()]);
	}
}
