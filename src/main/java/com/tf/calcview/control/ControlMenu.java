package com.tf.calcview.control;

import com.tf.common.control.TFMenu;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Menu whose items act for actions; an item can be found by its action.
 */
public class ControlMenu extends TFMenu {

	public ControlMenu() {
		super();
	}

	public ControlMenu(String text) {
		super(text);
	}

	public ControlMenu(Action action) {
		super(action);
		CalcMenuItem.updateMnemonic(this);
	}

	/** The item (in this menu or its submenus) bound to the action, or null. */
	public JMenuItem findMenuItem(Action action) {
		return findMenuItem(this, action);
	}

	static JMenuItem findMenuItem(JMenu menu, Action action) {
		if (action == null) {
			return null;
		}
		Component[] items = menu.getMenuComponents();
		for (int i = 0; i < items.length; i++) {
			if (items[i] instanceof JMenuItem && ((JMenuItem) items[i]).getAction() == action) {
				return (JMenuItem) items[i];
			}
		}
		for (int i = 0; i < items.length; i++) {
			if (items[i] instanceof JMenu) {
				JMenuItem found = findMenuItem((JMenu) items[i], action);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public JMenuItem add(JMenuItem item) {
		CalcMenuItem.updateMnemonic(item);
		return super.add(item);
	}
}
