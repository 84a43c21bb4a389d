package com.tf.calcedit.edit;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.SheetItem;

/**
 * A range of cells of a sheet, as an item that can be sorted by its row or column.
 */
public class CellRangeItem implements SheetItem {

	private final ActiveSheet sheet;

	private final CcDocumentRowRange range;

	public CellRangeItem(ActiveSheet sheet, CcDocumentRowRange range) {
		this.sheet = sheet;
		this.range = range == null ? null : (CcDocumentRowRange) range.clone();
	}

	public ActiveSheet getSheet() {
		return sheet;
	}

	public CcDocumentRowRange getRange() {
		return range;
	}

	public int getRow() {
		return range == null ? 0 : range.getFirstRow();
	}

	public int getColumn() {
		return range == null ? 0 : range.getFirstColumn();
	}
}
