package com.tf.calcview.dlgs;

import javax.swing.JPanel;

/**
 * The sheet page of the page setup dialog (print area, titles, gridlines, page order). The dialog
 * calls loadSettings when it fills its controls, checkInput before it stores anything and
 * storeSettings when the settings are applied.
 */
public abstract class PrintRangePanel extends JPanel {

	public PrintRangePanel() {
		super(null);
	}

	/** Fills the controls from the print settings. */
	public void loadSettings() {
	}

	/** Whether the entries can be stored; shows what is wrong when not. */
	public boolean checkInput() {
		return true;
	}

	/** Writes the entries into the print settings. */
	public void storeSettings() {
	}
}
