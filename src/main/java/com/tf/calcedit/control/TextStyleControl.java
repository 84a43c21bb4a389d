package com.tf.calcedit.control;

import com.tf.calc.control.AutoCorrectListener;
import com.tf.calcedit.view.CalcEditBookView;
import com.tf.calcedit.view.CalcEditTextPane;
import com.tf.calcview.control.text.CaretTextComponent;
import com.tf.calcview.control.text.TextControlManager;
import com.tf.calcview.view.SheetController;
import com.tf.calcview.control.text.CharAttributeUtil;
import com.tf.ccdoc.ActiveSheet;
import com.tf.xcom.ccformat.format.CellFormat;
import com.tf.xcom.ccformat.format.FormatList;
import com.tf.xcom.cctext.TextPosition;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;

/**
 * The in-cell text editor of a pane: a styled text pane laid over the active cell while a cell is
 * edited. It keeps the edited text, its character attributes (bold, font, color of the selected
 * characters) and the edit peer (the formula bar and the function dialog follow the text).
 * The control being edited is the "active" one the static methods work on.
 */
public class TextStyleControl implements CellEditStyleControl {

	/** Edit types given to the peer: the text was typed, replaced, or a formula was started. */
	public static final int EDIT_TYPED = 0;
	public static final int EDIT_REPLACED = 1;
	public static final int EDIT_FORMULA = 2;

	private static TextStyleControl active;
	private static final TextControlManager MANAGER = new TextControlManager();

	protected final CalcEditTextPane view;
	protected final CalcEditBookView bookView;
	/** Mirrors the edited text to the formula bar and the function dialog. */
	protected final EditPeer editPeer = new EditPeer();

	private final CaretTextComponent textPane;
	private boolean editing;
	private boolean overwrite;
	private boolean settingText;
	private String original = "";

	public TextStyleControl(StyledDocument doc, CalcEditTextPane view, CalcEditBookView bookView) {
		this.view = view;
		this.bookView = bookView;
		textPane = new CaretTextComponent();
		if (doc != null) {
			textPane.setStyledDocument(doc);
		}
		textPane.setBorder(BorderFactory.createLineBorder(java.awt.Color.black));
		textPane.setVisible(false);
		textPane.setFocusTraversalKeysEnabled(false);
		textPane.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				changed();
			}

			public void removeUpdate(DocumentEvent e) {
				changed();
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
		installKeys();
		// AutoCorrect corrects the word just ended as the user types in the cell.
		textPane.addKeyListener(AutoCorrectListener.getInstance());
		textPane.addInputMethodListener(AutoCorrectListener.getInstance());
	}

	private void installKeys() {
		ActionMap am = getActionMap();
		InputMap im = getInputMap();
		am.put("commitEdit", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				Action a = getEnterAction();
				if (a != null) {
					a.actionPerformed(e);
				} else {
					commit();
				}
			}
		});
		am.put("cancelEdit", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		am.put("softEnter", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				textPane.replaceSelection("\n");
			}
		});
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "commitEdit");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelEdit");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.ALT_DOWN_MASK), "softEnter");
		// Tab, Shift+Tab and Shift+Enter enter the text and move as the book view's keys do
		String[] moves = {"TabAction", "ShiftTabAction", "ShiftEnterAction"};
		for (int i = 0; i < moves.length; i++) {
			final String name = moves[i];
			am.put(name, new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					commit();
					Action a = bookView.getActionMap().get(name);
					if (a != null) {
						a.actionPerformed(e);
					}
				}
			});
		}
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "TabAction");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK), "ShiftTabAction");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.SHIFT_DOWN_MASK), "ShiftEnterAction");
	}

	private void changed() {
		if (!settingText) {
			onTextChanged(textPane.getDocument().getLength());
		}
	}

	// ---- hooks

	/** The action Enter runs in the editor; by default the edit is committed. */
	protected Action getEnterAction() {
		return null;
	}

	/** Passes the text and the kind of change to the peer. */
	protected void updateDialog(int editType) {
		editPeer.setContent(getContent());
		editPeer.setEditType(editType);
	}

	/** Called after each change of the edited text with its new length. */
	public void onTextChanged(int newLen) {
		if (editing) {
			updateDialog(EDIT_TYPED);
		}
	}

	// ---- the text component

	public CaretTextComponent getTextPane() {
		return textPane;
	}

	public CaretTextComponent getPane() {
		return textPane;
	}

	public CaretTextComponent getTextComponent() {
		return textPane;
	}

	public ActionMap getActionMap() {
		return textPane.getActionMap();
	}

	public InputMap getInputMap() {
		return textPane.getInputMap(JComponent.WHEN_FOCUSED);
	}

	/** The manager of the views sharing this editor. */
	public Object getControlManager() {
		return MANAGER;
	}

	/** The controller that redraws the panes of the book view. */
	public SheetController getSheetController() {
		return view;
	}

	public EditPeer getEditPeer() {
		return editPeer;
	}

	// ---- text

	public String getText() {
		return textPane.getText();
	}

	public void setText(String text) {
		settingText = true;
		try {
			textPane.setText(text == null ? "" : text);
			textPane.setCaretPosition(textPane.getDocument().getLength());
		} finally {
			settingText = false;
		}
		updateDialog(EDIT_REPLACED);
	}

	/**
	 * The characters' own fonts (set by the font dialog or the toolbar while editing) as rich text
	 * runs with font indices of the sheet's book, over the font of the cell; null when every
	 * character has the cell's font.
	 */
	public TextPosition[] getTextRuns(ActiveSheet sheet, int row, int col) {
		StyledDocument doc = textPane.getStyledDocument();
		FormatList fonts = sheet.getBook().getFonts();
		CellFormat base = sheet.getFont(sheet.getCellFormat(row, col));
		java.util.List<TextPosition> runs = new java.util.ArrayList<TextPosition>();
		boolean rich = false;
		for (int i = 0; i < doc.getLength();) {
			Element e = doc.getCharacterElement(i);
			AttributeSet a = e.getAttributes();
			CellFormat f = (CellFormat) base.clone();
			if (a.isDefined(StyleConstants.FontFamily)) {
				f.setName(StyleConstants.getFontFamily(a));
			}
			if (a.isDefined(StyleConstants.FontSize)) {
				f.setSize(StyleConstants.getFontSize(a));
			}
			if (a.isDefined(StyleConstants.Bold)) {
				f.setBold(StyleConstants.isBold(a));
			}
			if (a.isDefined(StyleConstants.Italic)) {
				f.setItalic(StyleConstants.isItalic(a));
			}
			if (a.isDefined(StyleConstants.StrikeThrough)) {
				f.setStrikeout(StyleConstants.isStrikeThrough(a));
			}
			if (a.isDefined(StyleConstants.Underline) || a.isDefined(CharAttributeUtil.UNDERLINE)) {
				f.setUnderline(CharAttributeUtil.getUnderline(a));
			}
			rich |= !f.equals(base);
			short index = (short) fonts.addFormat(f);
			if (runs.isEmpty() || runs.get(runs.size() - 1).getFontIndex() != index) {
				runs.add(new TextPosition((short) i, index));
			}
			i = Math.max(i + 1, e.getEndOffset());
		}
		return rich ? runs.toArray(new TextPosition[runs.size()]) : null;
	}

	/** Gives the edited characters the fonts of the cell's stored rich text runs (see getTextRuns). */
	public void setTextRuns(ActiveSheet sheet, int row, int col) {
		TextPosition[] runs = sheet.getTextRuns(row, col);
		StyledDocument doc = textPane.getStyledDocument();
		for (int i = 0; runs != null && i < runs.length; i++) {
			int end = Math.min(i + 1 < runs.length ? runs[i + 1].getStart() : doc.getLength(), doc.getLength());
			CellFormat f = (CellFormat) sheet.getBook().getFonts().get(runs[i].getFontIndex());
			SimpleAttributeSet a = new SimpleAttributeSet();
			com.tf.calcview.util.ViewUtils.applyCellAttributes(a, f, null);
			CharAttributeUtil.setUnderline(a, f.getUnderline());
			doc.setCharacterAttributes(runs[i].getStart(), end - runs[i].getStart(), a, false);
		}
	}

	/** The edited text (what the peer shows). */
	public String getContent() {
		return getText();
	}

	public String getEditingText() {
		return getText();
	}

	/** The edited text as the formula that is entered: missing closing parentheses added. */
	public String getFormula() {
		String text = getText();
		int open = countUnclosedParentheses(text);
		StringBuffer sb = new StringBuffer(text);
		for (int i = 0; i < open; i++) {
			sb.append(')');
		}
		return sb.toString();
	}

	/** The selected part of the text: {start, end}. */
	public int[] getSelection() {
		return new int[] {textPane.getSelectionStart(), textPane.getSelectionEnd()};
	}

	public void select(int start, int end) {
		int len = textPane.getDocument().getLength();
		textPane.select(Math.max(0, Math.min(start, len)), Math.max(0, Math.min(end, len)));
	}

	/** Inserts text at the caret (replacing the selection). */
	public void insertText(String text) {
		if (overwrite && textPane.getSelectionStart() == textPane.getSelectionEnd()) {
			int pos = textPane.getCaretPosition();
			int len = textPane.getDocument().getLength();
			textPane.select(pos, Math.min(len, pos + (text == null ? 0 : text.length())));
		}
		textPane.replaceSelection(text);
	}

	public void deletePreviousChar() {
		int start = textPane.getSelectionStart();
		int end = textPane.getSelectionEnd();
		try {
			if (start != end) {
				textPane.getDocument().remove(start, end - start);
			} else if (start > 0) {
				textPane.getDocument().remove(start - 1, 1);
			}
		} catch (BadLocationException e) {
		}
	}

	/** Starts a formula: puts '=' before the text and the caret at its end. */
	public void beginFormula() {
		String text = getText();
		if (!text.startsWith("=")) {
			setText("=" + text);
		}
		updateDialog(EDIT_FORMULA);
		if (!editing) {
			start(getText());
		}
	}

	/** The number of '(' of a formula that are not closed yet; 0 for text that is no formula. */
	public static int countUnclosedParentheses(String text) {
		if (text == null || text.length() == 0 || text.charAt(0) != '=') {
			return 0;
		}
		int open = 0;
		boolean quoted = false;
		for (int i = 1; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '"') {
				quoted = !quoted;
			} else if (!quoted) {
				if (c == '(') {
					open++;
				} else if (c == ')' && open > 0) {
					open--;
				}
			}
		}
		return open;
	}

	// ---- editing state

	public boolean isEditing() {
		return editing;
	}

	public boolean isOverwriteMode() {
		return overwrite;
	}

	public void setOverwriteMode(boolean overwrite) {
		this.overwrite = overwrite;
	}

	/** Shows the editor over the cell with the text and gives it the focus. */
	public void start(String text) {
		original = text == null ? "" : text;
		editing = true;
		active = this;
		if (textPane.getParent() != view) {
			view.add(textPane);
		}
		setText(original);
		layout();
		textPane.setVisible(true);
		MANAGER.register(view);
		textPane.requestFocusInWindow();
	}

	/** Places the editor over the active cell of the pane, wide enough for the text. */
	public void layout() {
		Rectangle r = view.getActiveCellBounds();
		if (r == null) {
			return;
		}
		int w = Math.max(r.width, textPane.getPreferredSize().width + 4);
		w = Math.min(w, Math.max(r.width, view.getWidth() - r.x));
		int h = Math.max(r.height, textPane.getPreferredSize().height);
		textPane.setBounds(r.x, r.y, w, h);
	}

	/** Enters the edited text into the cells of the pane. */
	public void commit() {
		if (!editing) {
			return;
		}
		bookView.commitEdit();
	}

	/** Enters the text while references are picked (the formula is taken as it is). */
	public void commitReference() {
		commit();
	}

	/** Leaves the edit without entering the text. */
	public void cancel() {
		if (!editing) {
			return;
		}
		bookView.cancelEdit();
	}

	/** Ends the edit: hides the editor and forgets the text. */
	public void reset() {
		editing = false;
		textPane.setVisible(false);
		settingText = true;
		try {
			textPane.setText("");
		} finally {
			settingText = false;
		}
		if (active == this) {
			active = null;
		}
		view.repaint();
	}

	public String getOriginalText() {
		return original;
	}

	public boolean isVisible() {
		return textPane.isVisible();
	}

	public void setVisible(boolean visible) {
		textPane.setVisible(visible);
	}

	public void requestFocus() {
		textPane.requestFocus();
	}

	// ---- character attributes of the active editor

	/** The editor being edited, or null. */
	public static TextStyleControl getActive() {
		return active;
	}

	/** Applies character attributes to the selected characters of the active editor. */
	public static void applyAttributes(AttributeSet attributes) {
		TextStyleControl c = active;
		if (c == null || attributes == null) {
			return;
		}
		int start = c.textPane.getSelectionStart();
		int end = c.textPane.getSelectionEnd();
		if (start == end) {
			c.textPane.setCharacterAttributes(attributes, false);
			return;
		}
		c.textPane.getStyledDocument().setCharacterAttributes(start, end - start, attributes, false);
	}

	/** The attributes at the caret of the active editor (empty when nothing is edited). */
	public static AttributeSet getSelectedAttributes() {
		TextStyleControl c = active;
		if (c == null) {
			return new SimpleAttributeSet();
		}
		return c.textPane.getCharacterAttributes();
	}

	/** Updates the active editor's bounds and repaints it. */
	public static void refresh() {
		TextStyleControl c = active;
		if (c != null && c.editing) {
			c.layout();
			c.textPane.repaint();
		}
	}

	/** Keeps the edited text and the kind of its last change for the views following it. */
	public static class EditPeer {
		private final PropertyChangeSupport support = new PropertyChangeSupport(this);
		private String content = "";
		private int editType;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			String old = this.content;
			this.content = content;
			support.firePropertyChange("content", old, content);
		}

		public int getEditType() {
			return editType;
		}

		public void setEditType(int editType) {
			this.editType = editType;
			support.firePropertyChange("editType", -1, editType);
		}

		public void addPropertyChangeListener(PropertyChangeListener l) {
			support.addPropertyChangeListener(l);
		}

		public void removePropertyChangeListener(PropertyChangeListener l) {
			support.removePropertyChangeListener(l);
		}
	}
}
