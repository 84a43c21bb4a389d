package com.tf.calcview.control.text;

import javax.swing.JTextArea;

/**
 * Text area of the formula bar, showing the bar's formula document.
 */
public class FormulaTextArea extends JTextArea implements TextInputComponent {

	private final FormulaDocument formulaDocument;

	public FormulaTextArea(FormulaDocument document) {
		super(document != null ? document : new FormulaDocument());
		this.formulaDocument = (FormulaDocument) getDocument();
		formulaDocument.setTextField(this);
	}

	public FormulaDocument getFormulaDocument() {
		return formulaDocument;
	}

	/** The formula is one logical line; a line break typed with Alt+Enter stays in the text. */
	public boolean getScrollableTracksViewportWidth() {
		return true;
	}
}
