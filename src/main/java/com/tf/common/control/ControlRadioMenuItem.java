package com.tf.common.control;

import javax.swing.Action;
import javax.swing.JRadioButtonMenuItem;

/**
 * Radio menu item bound to an action (one of a group of choices, such as the open windows).
 */
public class ControlRadioMenuItem extends JRadioButtonMenuItem implements MenuItemControl {

	public ControlRadioMenuItem() {
		super();
	}

	public ControlRadioMenuItem(String text) {
		super(text);
	}

	public ControlRadioMenuItem(Action action) {
		super(action);
	}
}
