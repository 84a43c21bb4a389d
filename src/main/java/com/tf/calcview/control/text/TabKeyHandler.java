package com.tf.calcview.control.text;

import java.awt.event.KeyEvent;

/**
 * Handles Tab and Shift+Tab typed in a text component, typically by moving the focus to the
 * next or previous control. Implementations override either method.
 */
public interface TabKeyHandler {

	/** Called for a Tab press; by default passes it to {@link #handleTab(KeyEvent)}. */
	default void handleTabKey(KeyEvent e) {
		handleTab(e);
	}

	/** Called by the default {@link #handleTabKey(KeyEvent)}; by default moves the focus on. */
	default void handleTab(KeyEvent e) {
		java.awt.Component c = e.getComponent();
		if (c != null) {
			if (e.isShiftDown()) {
				c.transferFocusBackward();
			} else {
				c.transferFocus();
			}
		}
	}
}
