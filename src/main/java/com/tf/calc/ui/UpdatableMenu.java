package com.tf.calc.ui;

import com.tf.calcview.control.ControlMenu;

import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * UpdatableMenu
 * This abstract class is for a menu that needs to be updated
 * just before it is shown.  The subclasses needs to implement
 * the refresh() method, which is called just before the menu
 * is shown.
 */
public abstract class UpdatableMenu {

	/** The menu this logic is attached to */
	protected ControlMenu menu;
	
	/**
	 * A menu can be installed only once; a second call throws IllegalStateException even for the
	 * same menu. After install, refresh runs every time the menu is selected.
	 */
	public void install(final ControlMenu aMenu) {
		if (menu != null) {
			throw new IllegalStateException("Already Installed");
		}
		
		menu = aMenu;
		menu.addMenuListener(new MenuSelectionListener(this));
	}

	/**
	 * The menu logic needs to be updated when this method
	 * is called.
	 */
	protected abstract void refresh();

	/**
	 * Shows or hides the menu item bound to the specified action,
	 * changing it only when its visibility differs from the flag.
	 */
	protected void setItemVisible(final Action action, final boolean flag) {
		// install must already have run, and the menu must hold an item for the action.
		final JMenuItem item = menu.findMenuItem(action);
		final boolean itemVisible = item.isVisible();
		final boolean changing = itemVisible != flag;
		if (changing) {
			item.setVisible(flag);
		}
	}
}
