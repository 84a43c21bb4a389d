package com.tf.calc.dlgs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closes the find/replace dialog through closeDialog when its window is closed, so the text and
 * the scope chosen are kept for the next time.
 */
class DialogWindowCloser extends WindowAdapter {

	private final FindReplaceDialog dialog;

	DialogWindowCloser(FindReplaceDialog dialog) {
		this.dialog = dialog;
	}

	public void windowClosing(WindowEvent e) {
		// The dialog base may already have closed it; it is closed once.
		if (dialog.isVisible()) {
			dialog.closeDialog();
		}
	}
}
