package com.tf.ccdoc;

/** A list of cell ranges, each with its own sheet (e.g. a reference being picked). */
public class CellRangeList extends CellRange {

	private static final long serialVersionUID = 1L;

	public CellRangeList() {
	}

	public CellRangeList(int sheet) {
		setSheetIndex(sheet);
	}

	/** Adds a range list; a plain range is wrapped into one on this list's sheet. */
	public void add(CcDocumentRowRange r) {
		super.add(r instanceof CellRange ? r : new CellRange(getSheetIndex(), r));
	}

	public CellRange getRange(int i) {
		return (CellRange) super.getRange(i);
	}
}
