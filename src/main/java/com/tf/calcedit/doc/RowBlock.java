package com.tf.calcedit.doc;

import com.tf.ccdoc.CellRow;

/**
 * Makes the rows of one sheet. A subclass decides the row class (createCellStore); the sheet gives
 * the row base and the cache setting the rows start with.
 */
public abstract class RowBlock {

	private final SheetBase sheet;
	private final int sheetIndex;

	protected RowBlock(SheetBase sheet, int sheetIndex) {
		this.sheet = sheet;
		this.sheetIndex = sheetIndex;
	}

	public SheetBase getSheet() {
		return sheet;
	}

	public int getSheetIndex() {
		return sheetIndex;
	}

	/** A new empty row for the sheet. */
	protected abstract CellRow createCellStore();

	/** The row at index, created and stored when the sheet has none. */
	public CellRow getOrCreate(int row) {
		CellRow r = sheet.getRow(row);
		if (r == null) {
			r = createCellStore();
			sheet.setRow(row, r);
		}
		return r;
	}
}
