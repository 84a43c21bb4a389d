package com.tf.ccdoc;

import java.util.ArrayList;

/**
 * A sheet's list of regions (merged cell ranges). The merged-cell views of a sheet (MergeTable,
 * MergedCellTable, MergedRangeList, MergedRegionList) extend it and may share one backing list,
 * so a region added through one view is seen by all.
 */
public class RegionList implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	protected ArrayList list;

	public RegionList() {
		list = new ArrayList();
	}

	/** A view sharing the regions of other. */
	public RegionList(RegionList other) {
		list = other == null ? new ArrayList() : other.list;
	}

	public int size() { return list.size(); }
	public boolean isEmpty() { return list.isEmpty(); }
	public CcDocumentRowRange get(int i) { return (CcDocumentRowRange) list.get(i); }
	public void clear() { list.clear(); }

	public void add(CcDocumentRowRange r) {
		if (r instanceof RangeGroup) {
			RangeGroup g = (RangeGroup) r;
			for (int i = 0; i < g.size(); i++) list.add(g.get(i));
		} else if (r != null) {
			list.add(r);
		}
	}

	/** Removes r; for a group, each of its regions. */
	public void remove(CcDocumentRowRange r) {
		if (r instanceof RangeGroup) {
			RangeGroup g = (RangeGroup) r;
			for (int i = 0; i < g.size(); i++) removeOne(g.get(i));
		} else if (r != null) {
			removeOne(r);
		}
	}

	private void removeOne(CcDocumentRowRange r) {
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i) == r) {
				list.remove(i);
				return;
			}
		}
		int i = indexOf(r);
		if (i >= 0) list.remove(i);
	}

	public void removeAll(CcDocumentRowRange[] rs) {
		if (rs == null) return;
		for (int i = 0; i < rs.length; i++) remove(rs[i]);
	}

	public void addAll(CcDocumentRowRange[] rs) {
		if (rs == null) return;
		for (int i = 0; i < rs.length; i++) add(rs[i]);
	}

	/** Replaces the regions with copies of rs. */
	public void setAll(CcDocumentRowRange[] rs) {
		list.clear();
		if (rs == null) return;
		for (int i = 0; i < rs.length; i++) {
			if (rs[i] != null) list.add(rs[i].clone());
		}
	}

	public CcDocumentRowRange[] toArray() {
		return (CcDocumentRowRange[]) list.toArray(new CcDocumentRowRange[list.size()]);
	}

	/** Index of the region equal to r, or -1. */
	public int indexOf(CcDocumentRowRange r) {
		for (int i = 0; i < list.size(); i++) {
			if (get(i).equals(r)) return i;
		}
		return -1;
	}

	public boolean contains(CcDocumentRowRange r) { return indexOf(r) >= 0; }

	/** Index of the region holding the cell, or -1. */
	public int findIndex(int row, int col) {
		for (int i = 0; i < list.size(); i++) {
			if (get(i).contains(row, col)) return i;
		}
		return -1;
	}

	public CcDocumentRowRange getRegion(int index) { return get(index); }
	public int indexOf(int row, int col) { return findIndex(row, col); }

	/** A region shares a cell with r. */
	public boolean overlaps(CcDocumentRowRange r) { return findIntersecting(r) != null; }

	/** The region holding the cell, or null. */
	public CcDocumentRowRange getRegionAt(int row, int col) {
		for (int i = 0; i < list.size(); i++) {
			if (get(i).contains(row, col)) return get(i);
		}
		return null;
	}

	public CcDocumentRowRange getRegion(int row, int col) { return getRegionAt(row, col); }
	public CcDocumentRowRange getRangeAt(int row, int col) { return getRegionAt(row, col); }
	public CcDocumentRowRange getAt(int row, int col) { return getRegionAt(row, col); }
	public CcDocumentRowRange getMergedRange(int row, int col) { return getRegionAt(row, col); }
	public CcDocumentRowRange findRange(int row, int col) { return getRegionAt(row, col); }
	public boolean isMerged(int row, int col) { return getRegionAt(row, col) != null; }

	/** The regions sharing a cell with r (empty array if none). */
	public CcDocumentRowRange[] intersecting(CcDocumentRowRange r) {
		ArrayList res = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			if (get(i).intersects(r)) res.add(get(i));
		}
		return (CcDocumentRowRange[]) res.toArray(new CcDocumentRowRange[res.size()]);
	}

	/** The regions lying wholly inside r. */
	public CcDocumentRowRange[] getRegionsWithin(CcDocumentRowRange r) {
		ArrayList res = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			if (r.contains(get(i))) res.add(get(i));
		}
		return (CcDocumentRowRange[]) res.toArray(new CcDocumentRowRange[res.size()]);
	}

	/** The first region sharing a cell with r, or null. */
	public CcDocumentRowRange findIntersecting(CcDocumentRowRange r) {
		for (int i = 0; i < list.size(); i++) {
			if (get(i).intersects(r)) return get(i);
		}
		return null;
	}

	/** The region holding all of r, or null. */
	public CcDocumentRowRange findContaining(CcDocumentRowRange r) {
		for (int i = 0; i < list.size(); i++) {
			if (get(i).contains(r)) return get(i);
		}
		return null;
	}

	/** r grown until no region crosses its border. */
	public CcDocumentRowRange expand(CcDocumentRowRange r) {
		CcDocumentRowRange res = new CcDocumentRowRange(r.getFirstRow(), r.getFirstColumn(), r.getLastRow(), r.getLastColumn());
		boolean grown = true;
		while (grown) {
			grown = false;
			for (int i = 0; i < list.size(); i++) {
				CcDocumentRowRange m = get(i);
				if (m.intersects(res) && !res.contains(m)) {
					res.union(m);
					grown = true;
				}
			}
		}
		return res;
	}

	/** Each range grown until no region crosses its border (see expand). */
	public CcDocumentRowRange[] toRowRanges(CcDocumentRowRange[] ranges) {
		CcDocumentRowRange[] res = new CcDocumentRowRange[ranges.length];
		for (int i = 0; i < ranges.length; i++) {
			res[i] = expand(ranges[i]);
		}
		return res;
	}

	public CcDocumentRowRange getBounds(CcDocumentRowRange r) { return expand(r); }
	public CcDocumentRowRange getMergedBounds(CcDocumentRowRange r) { return expand(r); }
}
