package com.tf.ccdoc;

/**
 * One paste: the copied source range and the range it goes to.
 */
public interface PasteEntry {

	CcDocumentRowRange getRange();

	CcDocumentRowRange getDestination();
}
