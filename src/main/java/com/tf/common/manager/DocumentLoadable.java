package com.tf.common.manager;

/**
 * A window that may be able to take a document in place of the one it shows.
 */
public interface DocumentLoadable {

	/** Tells whether a document may be loaded into this window now. */
	boolean isDocumentLoadable();
}
