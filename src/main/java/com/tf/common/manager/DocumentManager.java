package com.tf.common.manager;

/**
 * Looks after one open document on behalf of the suite: it is told when the document becomes
 * modified and closed with the document's window.
 */
public abstract class DocumentManager {

	private volatile boolean modified;

	/** Tells the manager that the document has been modified. */
	public void notifyModified() {
		modified = true;
	}

	/** Tells whether the document has been modified since the manager was made. */
	public boolean isModified() {
		return modified;
	}

	/** Releases the manager when the document is closed. */
	public abstract void close();
}
