/*
 * Thin JMenuItem subclass whose four constructors pass text, icon or action straight to the Swing
 * constructors, adding no behaviour.
 */
package com.tf.common.control;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * Menu item of the application's menus.
 */
public class TFMenuItem extends JMenuItem {

	public TFMenuItem() {
		super();
	}

	public TFMenuItem(String text) {
		super(text);
	}

	public TFMenuItem(String text, Icon icon) {
		super(text, icon);
	}

	public TFMenuItem(Action action) {
		super(action);
	}

}
