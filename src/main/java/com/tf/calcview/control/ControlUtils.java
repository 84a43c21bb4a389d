package com.tf.calcview.control;

import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * Helpers for controls made from actions.
 */
public final class ControlUtils {

	private ControlUtils() {
	}

	/**
	 * Prepares a menu item whose name or text was set after it was made: the mnemonic is fitted
	 * to the text and the enabled state follows the action.
	 */
	public static void prepare(JMenuItem item) {
		if (item == null) {
			return;
		}
		Action action = item.getAction();
		if (action != null) {
			item.setEnabled(action.isEnabled());
		}
		CalcMenuItem.updateMnemonic(item);
	}
}
