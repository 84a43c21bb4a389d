package com.tf.calc.dlgs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Passes focus to the font tab when the dialog is activated.
 */
class WindowActivationAdapter extends WindowAdapter {
	private final FontDialog dialog;

	WindowActivationAdapter(FontDialog fontDialog) {
		this.dialog = fontDialog;
	}

	/**
	 * Passes focus to the font tab when the dialog is activated.
	 * 
	 * @param e window event
	 */
	public void windowActivated(WindowEvent e) {
		// Runs on every activation, so focus returns to the font tab each time the dialog comes
		// back.
		dialog.fontTab.requestInitialFocus();
	}
}
