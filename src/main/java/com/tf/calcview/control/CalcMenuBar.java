package com.tf.calcview.control;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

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

	/** The items of a hidden menu keep their shortcuts: a key no shown menu takes runs the item it is the accelerator of. */
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		if (super.processKeyBinding(ks, e, condition, pressed)) {
			return true;
		}
		Component[] menus = getComponents();
		for (int i = 0; i < menus.length; i++) {
			if (menus[i] instanceof JMenu && !menus[i].isVisible()) {
				Component[] items = ((JMenu) menus[i]).getMenuComponents();
				for (int j = 0; j < items.length; j++) {
					if (items[j] instanceof JMenuItem && items[j].isEnabled() && ks.equals(((JMenuItem) items[j]).getAccelerator())) {
						((JMenuItem) items[j]).doClick(0);
						return true;
					}
				}
			}
		}
		return false;
	}
}
