package com.tf.common.manager;

import java.awt.Window;

/**
 * An editor window that the launcher ({@link HelpManager}) creates and drives.
 */
public interface DocumentClient extends DocumentLoadable {

	/**
	 * Shows a document: null for a new one (after a crash the autosaved files are offered), a
	 * template address, or a file path.
	 */
	void setDocument(String document);

	/** Returns the path of the document shown, or null. */
	String getDocument();

	Window getWindow();

	void installIconImage();

	void restoreExtendedState();

	/** Brings the document back after the window was restored. */
	void restoreDocument();

	/** Closes the window, asking to save first; returns 0 when it closed, 1 when cancelled. */
	int terminate();

	/** Saves the document to the autosave folder now. */
	void coerceAutoSave();
}
