package com.tf.ccdoc;

/**
 * Copied sheet content: the source range it was taken from.
 */
public interface CopyData {

	CcDocumentRowRange getRange();
}
