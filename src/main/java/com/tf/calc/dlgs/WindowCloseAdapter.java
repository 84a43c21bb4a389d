package com.tf.calc.dlgs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter extends WindowAdapter {
	private final FunctionArgumentsDialog dialog;
	
	private WindowCloseAdapter(FunctionArgumentsDialog dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * Cancels the dialog if this dialog is closed.
	 * @param e window event
	 */
	public void windowClosing(WindowEvent e) {
		// Closing the window itself behaves like pressing Cancel.
		if (e.getSource() == dialog) {
			dialog.cancelDialog();
		}
	}
}
