/*
 * Saves the outer owner's settings, disposes it and switches its target view into preview mode;
 * unlike printing, no input check runs first.
 */
package com.tf.calc.dlgs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PreviewActionListener implements ActionListener {
	private final HeaderFooterPanel2 owner;

	PreviewActionListener(final HeaderFooterPanel2 owner) {
		this.owner = owner;
	}

	public void actionPerformed(final ActionEvent e) {
		owner.owner.storeSettings();
		owner.owner.dispose();

		owner.owner.getTargetView().setPreviewMode(true);
	}
}
