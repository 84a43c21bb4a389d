package com.tf.ccdoc;

/**
 * An item (shape or comment) copied out of a sheet together with a cell range.
 */
public interface SheetItem {

	CcDocumentRowRange getRange();
}
