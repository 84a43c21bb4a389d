package com.tf.calcview.control;

import javax.swing.JMenuItem;

/**
 * Finishes a popup menu item whose text was changed after it was made from its action: the
 * mnemonic is fitted to the new text and the item shows no icon, like the other popup items.
 */
public final class MenuItemStyler {

	private MenuItemStyler() {
	}

	public static void apply(JMenuItem item) {
		if (item == null) {
			return;
		}
		item.setIcon(null);
		CalcMenuItem.updateMnemonic(item);
	}
}
