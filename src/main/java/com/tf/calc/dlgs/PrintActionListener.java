/*
 * Prints only after the outer owner's input passes checkInput: settings are stored, the owner is
 * hidden and disposed, then the shared print action runs with a null event. Failed input leaves
 * everything open.
 */
package com.tf.calc.dlgs;

import com.tf.calcview.action.CVPrintAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrintActionListener implements ActionListener {

	private final HeaderFooterPanel2 owner;

	PrintActionListener(final HeaderFooterPanel2 owner) {
		this.owner = owner;
	}

	public void actionPerformed(final ActionEvent e) {
		if (!owner.owner.checkInput()) {
			return;
		}

		owner.owner.storeSettings();

		owner.owner.setVisible(false);
		owner.owner.dispose();

		CVPrintAction.INSTANCE.actionPerformed(null);
	}
}
