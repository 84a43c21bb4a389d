package com.tf.calcedit.doc;

import com.tf.ccdoc.CellStore;

/**
 * A cell place read by an import filter: its row, column, style index and value type.
 */
public class EditCellStore extends CellStore {

	public EditCellStore(int row, int column, short styleIndex, short valueType) {
		super(row, column, styleIndex, valueType);
	}
}
