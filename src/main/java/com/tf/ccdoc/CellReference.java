package com.tf.ccdoc;

/** A reference whose first cell (sheet, row, column) can be read as a value. */
public interface CellReference {

	int getFirstSheet();

	int getFirstRow();

	int getFirstCol();
}
