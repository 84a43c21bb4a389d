package com.tf.calcedit.doc;

import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.ColumnInfoList;

/**
 * A snapshot of the structure of a sheet around its cells: the column formats, the merged
 * regions, the default row height and the used area. Edits that move cells keep one before and
 * one after, and undo puts the snapshot back with the rows.
 */
public class SheetState implements Cloneable {

	ColumnInfoList columns;
	CcDocumentRowRange[] merges;
	short defaultRowHeight;
	int firstUsedRow;
	int firstUsedColumn;
	int lastColumn;

	SheetState() {
	}

	public ColumnInfoList getColumns() {
		return columns;
	}

	public CcDocumentRowRange[] getMergedRegions() {
		return merges;
	}

	public short getDefaultRowHeight() {
		return defaultRowHeight;
	}

	public int getFirstUsedRow() {
		return firstUsedRow;
	}

	public int getFirstUsedColumn() {
		return firstUsedColumn;
	}

	public int getLastColumn() {
		return lastColumn;
	}

	public Object clone() {
		SheetState s = new SheetState();
		s.columns = columns == null ? null : (ColumnInfoList) columns.clone();
		s.merges = CcDocumentRowRange.copyOf(merges);
		s.defaultRowHeight = defaultRowHeight;
		s.firstUsedRow = firstUsedRow;
		s.firstUsedColumn = firstUsedColumn;
		s.lastColumn = lastColumn;
		return s;
	}
}
