package com.tf.common.control;

import javax.swing.Action;
import javax.swing.JMenu;

/**
 * Menu of the menu bar, or a submenu.
 */
public class TFMenu extends JMenu implements MenuContainer {

	public TFMenu() {
		super();
	}

	public TFMenu(String text) {
		super(text);
	}

	public TFMenu(Action action) {
		super(action);
	}
}
