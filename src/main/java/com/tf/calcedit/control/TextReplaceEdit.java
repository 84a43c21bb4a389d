package com.tf.calcedit.control;

import javax.swing.text.JTextComponent;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * An undoable replacement of the text of a text component (an autocorrection): built before the
 * replacement, finished after it.
 */
public class TextReplaceEdit extends AbstractUndoableEdit {

	private final JTextComponent component;
	private final String before;
	private final int caretBefore;
	private String after;
	private int caretAfter;

	public TextReplaceEdit(JTextComponent component) {
		this.component = component;
		this.before = component.getText();
		this.caretBefore = component.getCaretPosition();
	}

	/** Records the text after the replacement. */
	public void finish() {
		after = component.getText();
		caretAfter = component.getCaretPosition();
	}

	public void undo() throws CannotUndoException {
		super.undo();
		apply(before, caretBefore);
	}

	public void redo() throws CannotRedoException {
		super.redo();
		if (after != null) {
			apply(after, caretAfter);
		}
	}

	private void apply(String text, int caret) {
		component.setText(text);
		component.setCaretPosition(Math.max(0, Math.min(caret, component.getDocument().getLength())));
	}

	public String getPresentationName() {
		return "AutoCorrect";
	}
}
