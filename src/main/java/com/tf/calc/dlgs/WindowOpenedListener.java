/*
 * Window listener that keeps its TemplatesDlg owner and takes no action when the window opens.
 */
package com.tf.calc.dlgs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowOpenedListener extends WindowAdapter {
	private final TemplatesDlg owner;

	WindowOpenedListener(TemplatesDlg owner) {
		this.owner = owner;
	}

	public void windowOpened(WindowEvent e) {
	}
}
