/*
 * Gives the unprotect sheet dialog's password field focus when its window opens, reaching the
 * field through the dialog's static accessor.
 */
package com.tf.calc.dlgs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FocusOnOpenListener2 extends WindowAdapter {

	private final UnprotectSheetDlg owner;

	FocusOnOpenListener2(final UnprotectSheetDlg owner) {
		this.owner = owner;
	}

	public void windowOpened(final WindowEvent e) {
		UnprotectSheetDlg.getPasswordField(owner).requestFocus();
	}
}
