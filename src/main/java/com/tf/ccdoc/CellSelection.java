package com.tf.ccdoc;

/** A selection: its ranges and the active cell. */
public interface CellSelection {

	CcDocumentRowRange[] getRanges();

	CcDocumentRowRange getActiveCell();
}
