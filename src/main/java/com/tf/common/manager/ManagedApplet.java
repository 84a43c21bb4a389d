package com.tf.common.manager;

import javax.swing.JApplet;

/**
 * An editor that runs inside a host applet, managed through {@link AppletManager}.
 */
public interface ManagedApplet extends DocumentLoadable {

	/** Returns the host applet. */
	JApplet getApplet();

	void setDocument(String document);

	String getDocument();

	boolean isModified();

	String getBookTitle();

	void restoreDocument();

	int terminate();

	void destroy();
}
