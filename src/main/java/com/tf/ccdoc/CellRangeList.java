package com.tf.ccdoc;

/** A list of cell ranges, each with its own sheet (e.g. a reference being picked). */
public class CellRangeList extends CellRange {

	private static final long serialVersionUID = 1L;

	public CellRangeList() {
	}

	public CellRangeList(int sheet) {
		setSheetIndex(sheet);
	}

	/**
	 * Adds a range list; a plain range is wrapped into one on this list's sheet (a local
	 * reference), a sheet-qualified one (a DialogHost) into one on its own sheet.
	 */
	public void add(CcDocumentRowRange r) {
		if (!(r instanceof CellRange)) {
			CellRange c = new CellRange(r instanceof DialogHost ? ((DialogHost) r).getSheetIndex() : getSheetIndex(), r);
			c.setLocal(!(r instanceof DialogHost));
			r = c;
		}
		super.add(r);
	}

	public void addElement(CcDocumentRowRange r) {
		add(r);
	}

	public CellRange getRange(int i) {
		return (CellRange) super.getRange(i);
	}
}
