/*
 * Calls its menu's refresh each time the menu is selected, just before it opens; cancel and
 * deselect events are ignored.
 */
package com.tf.calc.ui;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class MenuSelectionListener implements MenuListener {
	
	private final UpdatableMenu owner;
	
	MenuSelectionListener(final UpdatableMenu owner) {
		this.owner = owner;
	}
	
	public void menuCanceled(MenuEvent e) {
	}

	public void menuDeselected(MenuEvent e) {
	}

	public void menuSelected(MenuEvent e) {
		owner.refresh();
	}
}
