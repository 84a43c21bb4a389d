package com.tf.common.control;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

/**
 * Check box menu item bound to an action (a toolbar or a view setting that is on or off).
 */
public class TFCheckBoxMenuItem extends JCheckBoxMenuItem implements StateMenuItem {

	public TFCheckBoxMenuItem() {
		super();
	}

	public TFCheckBoxMenuItem(String text) {
		super(text);
	}

	public TFCheckBoxMenuItem(String text, boolean state) {
		super(text, state);
	}

	public TFCheckBoxMenuItem(Action action) {
		super(action);
	}
}
