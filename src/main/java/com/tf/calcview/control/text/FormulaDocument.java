package com.tf.calcview.control.text;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.DefaultStyledDocument;

/**
 * Text of the formula bar. The bar shows the formula of the active cell (set with
 * {@link #setFormula(String)}); while it is edited, {@link #cancelEdit()} brings that text back.
 * It is styled, because the in-cell editor shares it as its styled document.
 */
public class FormulaDocument extends DefaultStyledDocument {

	private JTextComponent textField;
	private String formula = "";

	public FormulaDocument() {
		super();
	}

	/** The field that shows this document. */
	public JTextComponent getTextField() {
		return textField;
	}

	public void setTextField(JTextComponent textField) {
		this.textField = textField;
	}

	/** Shows the formula of the active cell; it is also the text a cancelled edit returns to. */
	public void setFormula(String formula) {
		this.formula = formula == null ? "" : formula;
		setText(this.formula);
	}

	/** The text as it stands, edited or not. */
	public String getFormula() {
		return getText();
	}

	public String getFormulaText() {
		return getText();
	}

	/** The formula shown before the edit. */
	public String getOriginalFormula() {
		return formula;
	}

	public boolean isEdited() {
		return !formula.equals(getText());
	}

	/** Drops the edit and shows the formula of the cell again. */
	public void cancelEdit() {
		setText(formula);
		if (textField != null) {
			textField.setCaretPosition(getLength());
		}
	}

	/** Takes the edited text as the formula of the cell. */
	public void commitEdit() {
		formula = getText();
	}

	public String getText() {
		try {
			return getText(0, getLength());
		} catch (BadLocationException e) {
			return "";
		}
	}

	public void setText(String text) {
		try {
			if (text == null) {
				text = "";
			}
			if (text.equals(getText())) {
				return;
			}
			replace(0, getLength(), text, null);
		} catch (BadLocationException e) {
			throw new IllegalStateException(e.toString());
		}
	}
}
