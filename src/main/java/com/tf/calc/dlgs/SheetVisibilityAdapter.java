/*
 * Each time the watched component is shown, locks the dialog's border page if the alignment page
 * is checked and unlocks it otherwise.
 */
package com.tf.calc.dlgs;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class SheetVisibilityAdapter extends ComponentAdapter {
	private final FormatCellsDialog dialog;
    SheetVisibilityAdapter(FormatCellsDialog dialog) {
    	super();
    	this.dialog = dialog;
    }

    public void componentShown(ComponentEvent ev) {
    	if (dialog.alignmentPage.isChecked()) {
    		dialog.borderPage.setLocked(true);
    	}
    	else {
    		dialog.borderPage.setLocked(false);
    	}
    }
}
