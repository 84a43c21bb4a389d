package com.tf.calcview.control;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Menu bar of the editor window.
 */
public class CalcMenuBar extends JMenuBar {

	public CalcMenuBar() {
		super();
		setName("MenuBar");
	}

	public JMenu add(JMenu menu) {
		CalcMenuItem.updateMnemonic(menu);
		return super.add(menu);
	}

	/** The item bound to the action in any menu of the bar, or null. */
	public JMenuItem findMenuItem(Action action) {
		Component[] menus = getComponents();
		for (int i = 0; i < menus.length; i++) {
			if (menus[i] instanceof JMenu) {
				JMenuItem item = ControlMenu.findMenuItem((JMenu) menus[i], action);
				if (item != null) {
					return item;
				}
			}
		}
		return null;
	}
}
