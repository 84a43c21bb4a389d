package com.tf.calc.control;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

/**
 * The text field a FormulaTextField edits in (the sheet name on its tab): a plain field with a
 * thin line border and no margins, so it fits the 16 pixel high tab.
 */
class FormulaFieldDelegate extends JTextField {

	FormulaFieldDelegate() {
		super();
		setBorder(BorderFactory.createLineBorder(Color.black));
		setMargin(new Insets(0, 1, 0, 1));
	}

	/** Selects the whole text when the field gets the focus, so typing replaces the name. */
	protected void processFocusEvent(java.awt.event.FocusEvent e) {
		super.processFocusEvent(e);
		if (e.getID() == java.awt.event.FocusEvent.FOCUS_GAINED && !e.isTemporary()) {
			selectAll();
		}
	}
}
