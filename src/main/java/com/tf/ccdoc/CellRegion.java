package com.tf.ccdoc;

/** A region of cells read as one block (e.g. a merged cell of an imported sheet). */
public class CellRegion extends CcDocumentRowRange {

	private static final long serialVersionUID = 1L;

	public CellRegion() {
	}

	public CellRegion(int firstRow, int firstCol, int lastRow, int lastCol) {
		super(firstRow, firstCol, lastRow, lastCol);
	}
}
