package com.tf.calcedit.doc;

import com.tf.ccdoc.CellRegion;

/**
 * A region of cells read from a file: rowCount rows and columnCount columns from the cell at row,
 * col.
 */
public class EditCellRegion extends CellRegion {

	public EditCellRegion(int rowCount, int columnCount, short col, short row) {
		super(row, col, row + Math.max(rowCount, 1) - 1, col + Math.max(columnCount, 1) - 1);
	}
}
