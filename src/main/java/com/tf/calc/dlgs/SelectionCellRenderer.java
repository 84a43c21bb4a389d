/*
 * Renders each Go To list entry as an opaque label showing the value's text. One shared instance
 * serves every list it is set on. When the list has focus and nothing is selected, row 0 gets a
 * light gray background; otherwise the list's selection or normal colors apply.
 */
package com.tf.calc.dlgs;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Cell renderer for the goto list
 */
class SelectionCellRenderer extends JLabel implements ListCellRenderer {
	private static final Color HIGHLIGHT_BACKGROUND = new Color(230, 230, 230);
	
	static SelectionCellRenderer INSTANCE = new SelectionCellRenderer();

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		if (list.hasFocus() && list.getSelectedIndex() == -1 && index == 0) {
			setBackground(HIGHLIGHT_BACKGROUND);
		} else if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		} else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}
		setText(value.toString());
		return this;
	}

	/**
	 * Constructor
	 */
	public SelectionCellRenderer() {
		// A JLabel paints its background only when opaque, so the colors set while rendering would
		// not show otherwise.
		setOpaque(true);
	}
}
