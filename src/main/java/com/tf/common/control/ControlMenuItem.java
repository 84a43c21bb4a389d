package com.tf.common.control;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Menu item bound to an action, or a plain item whose action command carries its data (a
 * recent file path, for example).
 */
public class ControlMenuItem extends CommonMenuItem {

	public ControlMenuItem() {
		super();
	}

	public ControlMenuItem(String text) {
		super(text);
	}

	public ControlMenuItem(String text, Icon icon) {
		super(text, icon);
	}

	public ControlMenuItem(Action action) {
		super(action);
	}
}
