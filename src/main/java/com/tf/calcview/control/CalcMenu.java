package com.tf.calcview.control;

import javax.swing.Action;

/**
 * Menu of the menu bar, or a submenu, made from a menu action.
 */
public class CalcMenu extends ControlMenu {

	public CalcMenu() {
		super();
	}

	public CalcMenu(String text) {
		super(text);
	}

	public CalcMenu(Action action) {
		super(action);
	}
}
