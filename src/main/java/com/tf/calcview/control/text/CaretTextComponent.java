package com.tf.calcview.control.text;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.TextAction;

/**
 * Styled text component of the in-cell editor, text boxes and the header and footer fields.
 * <ul>
 * <li>styled input: character attributes set with no selection apply to the text typed next;
 * otherwise they apply to the selected text only.</li>
 * <li>plain text only: pasted text loses its styles and takes the attributes at the caret.</li>
 * <li>preview mode: the text is only shown (no caret, no focus, not editable).</li>
 * <li>Tab handler: Tab and Shift+Tab go to a {@link TabKeyHandler} instead of being typed.</li>
 * </ul>
 * Any change of the text marks the document modified (see {@link TextShape#isModified}).
 */
public class CaretTextComponent extends JTextPane {

	/** Action key (and action) that types a line break, bound to Alt+Enter in the editors. */
	public static final String LINE_BREAK = "insert-line-break";

	public static final Action LINE_BREAK_ACTION = new LineBreakAction();

	private boolean styledInput = true;
	private boolean plainTextOnly = true;
	private boolean previewMode;
	private final List tabHandlers = new ArrayList();
	/** The focus traversal keys setting from before the first Tab handler, given back when the last goes. */
	private boolean traversalKeysEnabled;
	private final DocumentListener modifiedTracker = new ModifiedTracker();

	public CaretTextComponent() {
		super(new CalcStyledDocument());
		getDocument().addDocumentListener(modifiedTracker);
		addPropertyChangeListener("document", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				if (e.getOldValue() instanceof Document) {
					((Document) e.getOldValue()).removeDocumentListener(modifiedTracker);
				}
				if (e.getNewValue() instanceof Document) {
					((Document) e.getNewValue()).addDocumentListener(modifiedTracker);
				}
			}
		});
		getActionMap().put(LINE_BREAK, LINE_BREAK_ACTION);
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.ALT_DOWN_MASK), LINE_BREAK);
	}

	public boolean isStyledInput() {
		return styledInput;
	}

	public void setStyledInput(boolean styledInput) {
		this.styledInput = styledInput;
	}

	public boolean isPlainTextOnly() {
		return plainTextOnly;
	}

	public void setPlainTextOnly(boolean plainTextOnly) {
		this.plainTextOnly = plainTextOnly;
	}

	public boolean isPreviewMode() {
		return previewMode;
	}

	public void setPreviewMode(boolean previewMode) {
		this.previewMode = previewMode;
		setEditable(!previewMode);
		setFocusable(!previewMode);
		getCaret().setVisible(!previewMode);
		getCaret().setSelectionVisible(!previewMode);
		if (previewMode) {
			setHighlighter(null);
		} else if (getHighlighter() == null) {
			setHighlighter(new javax.swing.text.DefaultHighlighter());
		}
	}

	/**
	 * Tab and Shift+Tab go to the handler. The keys are no longer used to type a tab or to move
	 * the focus.
	 */
	public void addFocusHandler(TabKeyHandler handler) {
		if (handler == null) {
			return;
		}
		if (tabHandlers.isEmpty()) {
			traversalKeysEnabled = getFocusTraversalKeysEnabled();
			setFocusTraversalKeysEnabled(false);
			InputMap map = getInputMap(JComponent.WHEN_FOCUSED);
			map.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "tab-handler");
			map.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK), "tab-handler-back");
			getActionMap().put("tab-handler", new TabAction(false));
			getActionMap().put("tab-handler-back", new TabAction(true));
		}
		tabHandlers.add(handler);
	}

	public void removeFocusHandler(TabKeyHandler handler) {
		if (tabHandlers.remove(handler) && tabHandlers.isEmpty()) {
			InputMap map = getInputMap(JComponent.WHEN_FOCUSED);
			map.remove(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
			map.remove(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK));
			getActionMap().remove("tab-handler");
			getActionMap().remove("tab-handler-back");
			setFocusTraversalKeysEnabled(traversalKeysEnabled);
		}
	}

	public void setCharacterAttributes(AttributeSet attr, boolean replace) {
		if (!styledInput && getSelectionStart() == getSelectionEnd()) {
			return;
		}
		super.setCharacterAttributes(attr, replace);
	}

	public void paste() {
		if (!plainTextOnly || !isEditable() || !isEnabled()) {
			super.paste();
			return;
		}
		try {
			Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
			Transferable t = cb.getContents(this);
			if (t != null && t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				String s = (String) t.getTransferData(DataFlavor.stringFlavor);
				replaceSelection(s);
			}
		} catch (Exception e) {
			Toolkit.getDefaultToolkit().beep();
		}
	}

	/** Inserts the text with the attributes the typed text would get. */
	public void replaceSelection(String content) {
		if (!isEditable() || !isEnabled()) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		super.replaceSelection(content);
	}

	/** Attributes of the character before the caret, or of the selection start. */
	public AttributeSet getCharacterAttributes() {
		StyledDocument doc = getStyledDocument();
		int pos = getSelectionStart() != getSelectionEnd() ? getSelectionStart() : Math.max(0, getCaretPosition() - 1);
		if (doc.getLength() == 0) {
			MutableAttributeSet input = getInputAttributes();
			return input != null ? input.copyAttributes() : SimpleAttributeSet.EMPTY;
		}
		return doc.getCharacterElement(pos).getAttributes();
	}

	private void fireTab(KeyEvent e) {
		Object[] handlers = tabHandlers.toArray();
		for (int i = 0; i < handlers.length; i++) {
			((TabKeyHandler) handlers[i]).handleTabKey(e);
		}
	}

	private class TabAction extends AbstractAction {

		private final boolean backward;

		TabAction(boolean backward) {
			this.backward = backward;
		}

		public void actionPerformed(ActionEvent ae) {
			KeyEvent e = new KeyEvent(CaretTextComponent.this, KeyEvent.KEY_PRESSED, ae.getWhen(),
					backward ? KeyEvent.SHIFT_DOWN_MASK : 0, KeyEvent.VK_TAB, '\t');
			fireTab(e);
		}
	}

	private static class ModifiedTracker implements DocumentListener {

		public void insertUpdate(DocumentEvent e) {
			mark(e);
		}

		public void removeUpdate(DocumentEvent e) {
			mark(e);
		}

		public void changedUpdate(DocumentEvent e) {
			mark(e);
		}

		private void mark(DocumentEvent e) {
			e.getDocument().putProperty(CalcStyledDocument.MODIFIED, Boolean.TRUE);
		}
	}

	/** Types a line break into the text component the event comes from or that has the focus. */
	private static class LineBreakAction extends TextAction {

		LineBreakAction() {
			super(LINE_BREAK);
		}

		public void actionPerformed(ActionEvent e) {
			JTextComponent target = getTextComponent(e);
			if (target != null && target.isEditable() && target.isEnabled()) {
				target.replaceSelection("\n");
			}
		}
	}
}
