/*
 * Provides a single-line formula entry field whose text component uses an InputFilterDocument in
 * place of its default document. Pressing Enter reaches actionPerformed, and key events passed to
 * handleKeyEvent do the same. Both call fireEditEvent, which gives the current text to every
 * registered EditListener as a confirmed edit. Escape is bound to a ClearAction. isInvalidChar
 * reports whether a character is in a fixed set of forbidden characters.
 */
package com.tf.calc.control;

import com.tf.calcedit.event.ChangeEvent;
import com.tf.calcedit.event.EditListener;
import com.tf.calcview.control.text.EditorControl;
import com.tf.calcview.control.text.KeyHandler;
import com.tf.calcview.control.text.TextControl;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.EventListener;

import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.Document;

public class FormulaTextField extends TextControl
	implements EditorControl, KeyHandler, ActionListener {

	/**
	 * Key stroke of the ESCAPE key.
	 */
	public static final KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

	
	/**
	 * One rectangle is reused and returned by every computeBounds call, so callers see later
	 * changes to it.
	 */
	private transient Rectangle bounds = new Rectangle();
	private Document document;				// Document attached to the text field.
	private JTextField textField;

	/**
	 * isInvalidChar checks characters against this set by a linear scan.
	 */
	private static final char[] forbiddenChars = {
		'\\',
		':',
		'/',
		'?',
		'*',
		'[',
		']'
	};

	/**
	 * Check whether or not a char is forbidden.
	 *
	 * @param c a char.
	 * @return true if <code>c</code> is a forbidden char, false otherwise.
	 */
	private static boolean isForbiddenChar(char c) {
		for (int i = 0; i < forbiddenChars.length; i ++) {
			if (forbiddenChars[i] == c) {
				return true;
			}
		}

		return false;
	}


	/**
	 * One event object is reused; its text is overwritten on each fire.
	 */
	private transient ChangeEvent changeEvent = new ChangeEvent(this, "");

	/**
	 * Create the formula text field.
	 */
	public FormulaTextField() {
		super(new FormulaFieldDelegate());

		// Text typed into the field goes through this filtering document once it replaces the
		// default one.
		document = new InputFilterDocument(this);
		textField = (JTextField) getTextComponent();
		textField.setDocument(document);
		textField.addActionListener(this);
		textField.getInputMap().put(escapeKey, "clearFormula");
		textField.getActionMap().put("clearFormula", new ClearAction(this));
	}

	public void addEditListener(EditListener listener) {
		listenerList.add(EditListener.class, listener);
	}

	public void removeEditListener(EditListener listener) {
		listenerList.remove(EditListener.class, listener);
	}

	/**
	 * When append is true, each listener gets editConfirmed; when it is false, each gets
	 * editCanceled.
	 */
	void fireEditEvent(boolean append) {
		// Guaranteed to return a non-null array
		EventListener[] listeners = listenerList.getListeners(EditListener.class);

		// The text is set once before the loop, so every listener receives the same text.
		changeEvent.setText(getEditText());

		// Notify the listeners in registration order
		for (int i = 0; i < listeners.length; i ++) {
			if (append) {
				((EditListener) listeners[i]).editConfirmed(changeEvent);
			} else {
				((EditListener) listeners[i]).editCanceled();
			}
		}
	}

	public void actionPerformed(ActionEvent e) {
		fireEditEvent(true);
	}

	/**
	 * Override the super's method.
	 *
	 * @return this self.
	 */
	protected EditorControl getEditorControl() {
		return this;
	}

	public Rectangle computeBounds(int x, int y, int width, int height) {
		// The height is fixed at 16 and the width grows by one. With a parent 500 wide the cap is
		// 420: width 600 becomes 420, and width 300 stays 301.
		bounds.setBounds(x, y, width + 1, 16);

		Container parent_container = getParent();
		if (parent_container != null) {
			int max_width = parent_container.getWidth() - 80;

			if (width > max_width) {
				bounds.width = max_width;
			}
		}

		return bounds;
	}

	/**
	 * The edit is confirmed whatever key the event carries.
	 */
	public void handleKeyEvent(KeyEvent e) {
		fireEditEvent(true);
	}

	/**
	 * Layout this FormulaTextField.
	 */
	public void doLayout() {
		super.doLayout();

		Container parent_container = getParent();
		if (parent_container != null) {
			// The parent is repainted so that the area around the relaid field is redrawn.
			parent_container.repaint();
		}
	}

	static boolean isInvalidChar(char c) {
		return FormulaTextField.isForbiddenChar(c);
	}
}
