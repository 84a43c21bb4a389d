package com.tf.ccdoc;

import com.tf.xcom.ccutil.NumericValue;

/**
 * Copied cells of one range, with the array formula ranges inside it and their anchor cells.
 */
public interface CellClipboard extends CopyData {

	CcDocumentRowRange[] getArrayRanges();

	NumericValue[] getArrayValues();
}
