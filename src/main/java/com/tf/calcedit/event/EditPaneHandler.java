package com.tf.calcedit.event;

import java.awt.Rectangle;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Keeps the caret of an edit pane (a scroll pane around a text component) in view while the
 * user types or moves it. When a target is given, the caret changes are passed on to it as well.
 */
public class EditPaneHandler implements CaretListener {

	private final JScrollPane pane;
	private final CaretListener target;
	private JTextComponent text;

	public EditPaneHandler(JScrollPane pane, CaretListener target) {
		this.pane = pane;
		this.target = target;
		if (pane != null && pane.getViewport().getView() instanceof JTextComponent) {
			text = (JTextComponent) pane.getViewport().getView();
			text.addCaretListener(this);
		}
	}

	public JScrollPane getPane() {
		return pane;
	}

	public JTextComponent getTextComponent() {
		return text;
	}

	public void caretUpdate(final CaretEvent e) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				showCaret();
			}
		});
		if (target != null) {
			target.caretUpdate(e);
		}
	}

	/** Scrolls the pane so that the caret is visible. */
	public void showCaret() {
		if (text == null) {
			return;
		}
		try {
			Rectangle r = text.modelToView(text.getCaretPosition());
			if (r != null) {
				text.scrollRectToVisible(r);
			}
		} catch (BadLocationException ex) {
			// the caret lies outside the text while it is being replaced
		}
	}

	/** Stops following the caret. */
	public void dispose() {
		if (text != null) {
			text.removeCaretListener(this);
			text = null;
		}
	}
}
