package com.tf.calcedit.doc;

import com.tf.ccdoc.RangeStore;
import com.tf.xcom.ccutil.NumericValue;

/**
 * A sheet whose cells an edit copies into: cells are read and written by row and column, and the
 * anchors of the shapes placed on the cells are kept in a range store.
 */
public interface EditSheet extends EditDocument {

	int getSheetId();

	boolean hasCell(int row, int col);

	void setCell(int row, int col, NumericValue value);

	RangeStore getRangeStore();
}
