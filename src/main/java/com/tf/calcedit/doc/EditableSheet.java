package com.tf.calcedit.doc;

import com.tf.ccdoc.CellRow;
import com.tf.xcom.ccutil.NumericValue;

/**
 * A sheet whose cells the undo of an edit restores.
 */
public interface EditableSheet extends EditSheet {

	NumericValue getCell(int row, int col);

	CellRow getRow(int row);

	void setRow(int row, CellRow cells);

	NumericValue getCellValue(int row, int col);

	void setCellValue(int row, int col, NumericValue value);

	com.tf.ccdoc.MergedRegionList getMergedRegions();
}
