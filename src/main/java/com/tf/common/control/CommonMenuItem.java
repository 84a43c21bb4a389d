package com.tf.common.control;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Menu item of the menus and popup menus that acts for an action.
 */
public class CommonMenuItem extends TFMenuItem implements MenuItemControl {

	public CommonMenuItem() {
		super();
	}

	public CommonMenuItem(String text) {
		super(text);
	}

	public CommonMenuItem(String text, Icon icon) {
		super(text, icon);
	}

	public CommonMenuItem(Action action) {
		super(action);
	}
}
