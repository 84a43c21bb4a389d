/*
 * Shows the given items in a scrolling list between two fixed English prompts inside a modal
 * Yes/No warning dialog, and maps the pressed button to CONTINUE or CANCEL.
 */
package com.tf.common.dlgs;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * Lists things that will be lost and asks whether to go on: 0 = continue, 1 = cancel (also
 * when the dialog is closed).
 */
public final class ChoiceDialog {

	public static final int CONTINUE = 0;

	public static final int CANCEL = 1;

	private ChoiceDialog() {
	}

	public static int showChoice(Component parent, String[] items) {
		JPanel panel = new JPanel(new BorderLayout(0, 6));
		panel.add(new JLabel("The document contains features that the chosen format cannot keep:"),
				BorderLayout.NORTH);
		JList list = new JList(items != null ? items : new String[0]);
		// The list shows between 3 and 8 rows: 12 items give 8, 1 item gives 3, and a null array
		// gives an empty list of 3 rows.
		list.setVisibleRowCount(Math.min(8, Math.max(3, items != null ? items.length : 0)));
		list.setFocusable(false);
		JScrollPane scroll = new JScrollPane(list);
		panel.add(scroll, BorderLayout.CENTER);
		panel.add(new JLabel("Do you want to keep saving in this format?"), BorderLayout.SOUTH);
		panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));

		// Button labels and title come from the look and feel's option-pane texts when present.
		String cont = getText("OptionPane.yesButtonText", "Yes");
		String cancel = getText("OptionPane.noButtonText", "No");
		Object[] options = { cont, cancel };
		String title = getText("OptionPane.titleText", "Select an Option");
		int answer = JOptionPane.showOptionDialog(parent, panel, title, JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE, null, options, options[0]);
		// Only the first option continues; No and closing the dialog, which returns CLOSED_OPTION,
		// both give CANCEL.
		return answer == 0 ? CONTINUE : CANCEL;
	}

	static String getText(String key, String fallback) {
		Object text = UIManager.get(key);
		return text instanceof String ? (String) text : fallback;
	}
}
