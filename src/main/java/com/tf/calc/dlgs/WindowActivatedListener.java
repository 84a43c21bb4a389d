package com.tf.calc.dlgs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Restores the dialog state and focuses the order list on activation.
 */
class WindowActivatedListener extends WindowAdapter {
	private final SortOptionDialog owner;

	WindowActivatedListener(SortOptionDialog owner) {
		this.owner = owner;
	}

	/**
	 * Runs on every activation, so state is reloaded each time the dialog is activated.
	 */
	public void windowActivated(WindowEvent e) {
		owner.loadState();

		owner.customOrderList.requestFocus();
	}
}
