package com.tf.calcview.control;

import com.tf.common.control.ControlMenuItem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * Menu item made from an action.
 */
public class CalcMenuItem extends ControlMenuItem {

	public CalcMenuItem() {
		super();
	}

	public CalcMenuItem(String text) {
		super(text);
	}

	public CalcMenuItem(Action action) {
		super(action);
		updateMnemonic(this);
	}

	/**
	 * The action's "DialogInvoker" changes (DeleteAction, InsertCellAction) show or drop the "..."
	 * that marks an item opening a dialog; DeleteAction reads it from the item's text.
	 */
	protected PropertyChangeListener createActionPropertyChangeListener(Action a) {
		return new DialogMarkListener(this, super.createActionPropertyChangeListener(a));
	}

	private static final class DialogMarkListener implements PropertyChangeListener {
		private final WeakReference<JMenuItem> item;
		private final PropertyChangeListener swing;

		DialogMarkListener(JMenuItem item, PropertyChangeListener swing) {
			this.item = new WeakReference<JMenuItem>(item);
			this.swing = swing;
		}

		public void propertyChange(PropertyChangeEvent e) {
			swing.propertyChange(e);
			JMenuItem i = item.get();
			if (i == null && e.getSource() instanceof Action) {
				((Action) e.getSource()).removePropertyChangeListener(this);
			}
			if (i == null || i.getText() == null || !"DialogInvoker".equals(e.getPropertyName())) {
				return;
			}
			String text = i.getText().replace("...", "");
			i.setText(Boolean.TRUE.equals(e.getNewValue()) ? text + "..." : text);
		}
	}

	/**
	 * Makes the mnemonic fit the item's current text. A text marked with '&amp;' (as in
	 * "&amp;File") loses the mark and takes the marked letter as mnemonic. Otherwise the mnemonic
	 * letter is underlined where the text has it; a text without it gets the letter appended in
	 * brackets, as in "Comment (X)".
	 */
	public static void updateMnemonic(JMenuItem item) {
		if (item == null) {
			return;
		}
		String text = item.getText();
		if (text == null || text.length() == 0) {
			return;
		}
		int amp = findMnemonicMark(text);
		if (amp >= 0) {
			char c = text.charAt(amp + 1);
			String plain = text.substring(0, amp) + text.substring(amp + 1);
			item.setText(plain.replace("&&", "&"));
			item.setMnemonic(Character.toUpperCase(c));
			item.setDisplayedMnemonicIndex(text.substring(0, amp).replace("&&", "&").length());
			return;
		}
		int mnemonic = item.getMnemonic();
		if (mnemonic <= 0) {
			return;
		}
		char m = Character.toUpperCase((char) mnemonic);
		int index = indexOfIgnoreCase(text, m);
		if (index < 0) {
			if (text.indexOf("(" + m + ")") < 0) {
				text = text + "(" + m + ")";
				item.setText(text);
			}
			index = text.lastIndexOf("(" + m + ")") + 1;
		}
		item.setDisplayedMnemonicIndex(index);
	}

	private static int findMnemonicMark(String text) {
		for (int i = 0; i < text.length() - 1; i++) {
			if (text.charAt(i) == '&') {
				char next = text.charAt(i + 1);
				if (next == '&') {
					i++;
				} else if (Character.isLetterOrDigit(next)) {
					return i;
				}
			}
		}
		return -1;
	}

	private static int indexOfIgnoreCase(String text, char c) {
		for (int i = 0; i < text.length(); i++) {
			if (Character.toUpperCase(text.charAt(i)) == c) {
				return i;
			}
		}
		return -1;
	}
}
