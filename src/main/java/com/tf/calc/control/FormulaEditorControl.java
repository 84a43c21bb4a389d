/*
 * Edits a formula cell's text in a styled text pane, building on TextStyleControl. The constructor
 * adds focus and context-menu listeners to the pane. It then puts the undo, redo, multiple-enter,
 * array-enter, reference and insert-function actions into the action map and binds key strokes to
 * them through the input map, using the same string names in both maps. onTextChanged marks this
 * pane as the active editor before the superclass handles the change. parenthesisBalance compares
 * the open and close parenthesis counts of text that starts with '='.
 */
package com.tf.calc.control;

import com.tf.calc.action.ArrayEnterAction;
import com.tf.calc.action.EnterAction;
import com.tf.calc.action.InsertFunctionAction;
import com.tf.calc.action.MultipleEnterAction;
import com.tf.calc.action.RedoAction;
import com.tf.calc.action.ReferenceAction;
import com.tf.calc.action.UndoAction;
import com.tf.calc.view.CellEditorView;
import com.tf.calcedit.control.TextStyleControl;
import com.tf.calcedit.view.CalcEditBookView;

import java.awt.Event;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.text.StyledDocument;

public class FormulaEditorControl extends TextStyleControl {
	private static KeyStroke undoKey = KeyStroke.getKeyStroke(KeyEvent.VK_Z, Event.CTRL_MASK);
	private static KeyStroke redoKey = KeyStroke.getKeyStroke(KeyEvent.VK_Y, Event.CTRL_MASK);
	private static KeyStroke multipleEnterKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, Event.CTRL_MASK);
	private static KeyStroke arrayEnterKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 
			Event.CTRL_MASK | Event.SHIFT_MASK);
	private static KeyStroke referenceKey = KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0);

	// hold view of FormulaEditorControl
	private CellEditorView view = null;

	/**
	 * Constructor.
	 *
	 * @param view the cell editor view.
	 */
	public FormulaEditorControl(StyledDocument doc, CellEditorView view, CalcEditBookView bookView) {
		super(doc, view, bookView);
		this.view = view;
				
		// Initialize the listeners
		getTextPane().addFocusListener(new FocusSyncListener(this));

		getTextPane().addMouseListener(new ContextMenuListener(this));
		
		// Each name put here is the key the input map entries below refer to, so both maps must
		// use the same spelling.
		ActionMap actionMap = getActionMap();
		actionMap.put("UndoAction", UndoAction.INSTANCE);
		actionMap.put("RedoAction", RedoAction.instance);
		actionMap.put("MultipleEnterAction", MultipleEnterAction.INSTANCE);
		actionMap.put("ArrayEnterAction", ArrayEnterAction.instance);
		actionMap.put("ReferenceAction", ReferenceAction.instance);
		actionMap.put("InsertFunctionAction", InsertFunctionAction.INSTANCE);

		InputMap inputMap = getInputMap();
		inputMap.put(undoKey, "UndoAction");
		inputMap.put(redoKey, "RedoAction");
		inputMap.put(multipleEnterKey, "MultipleEnterAction");
		inputMap.put(arrayEnterKey, "ArrayEnterAction");
		inputMap.put(referenceKey, "ReferenceAction");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, KeyEvent.SHIFT_DOWN_MASK), "InsertFunctionAction");
	}

	/**
	 * Get the enter action.
	 */
	protected Action getEnterAction() {
		return EnterAction.INSTANCE;
	}

	/**
	 * @see TextStyleControl#onTextChanged(int)
	 */
	public void onTextChanged(int newLen) {
		// The pane is registered as the active editor first, so it is already active when the
		// superclass processes the new length.
		EditorRegistry.getInstance().setActiveEditor(getTextPane(), true);
		super.onTextChanged(newLen);
	}

	/**
	 * Passes the current content and the edit type to the edit peer.
	 */
	protected void updateDialog(int editType) {
		// The peer is given the current content before the edit type.
		editPeer.setContent(getContent());
		editPeer.setEditType(editType);
	}

	/**
	 * Find the parenthesis balance in a string.
	 */
	public static int parenthesisBalance(String text) {
		int len = 0;

		// Null or empty text gives 0; len is assigned inside the condition so the length is read
		// only once.
		if (text == null || (len = text.length()) <= 0) {
			return 0;
		}
		
		char ch0 = text.charAt(0);
		if (ch0 != '=') {
			return 0;			// Not a formula.
		}

		// Every parenthesis counts, wherever it appears in the text. For example "=SUM((A1)" gives
		// 2 - 1 = 1, and a negative result means more closing than opening parentheses.
		int nopen = countChar(text, '(');
		int nclose = countChar(text, ')');

		return nopen - nclose;
	}


	/**
	 * Counting a char of a specified char.
	 */
	private static int countChar(String text, char var) {
		if (text == null) {
			return 0;
		}

		int cnt = 0;
		int len = text.length();

		for (int i = 0; i < len; i ++) {
			if (text.charAt(i) == var) {
				cnt ++;
			}
		}

		return cnt;
	}

	/**
	 * Get the view of FormulaEditorControl.
	 */
	static CellEditorView getView(FormulaEditorControl f_ctrl) {
		// A static accessor lets other classes in this package read the private view without a
		// public getter.
		return f_ctrl.view;
	}
}
