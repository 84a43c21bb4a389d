package com.tf.ccdoc;

/** The regions (merged cells) of a sheet, looked up by cell. */
public class CellRegionMap extends RegionList {

	private static final long serialVersionUID = 1L;

	public CellRegionMap() {
	}

	public CellRegionMap(RegionList shared) {
		super(shared);
	}
}
