package com.tf.xcom.ccformat.dlgs;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders list items as their text; text wider than the list is shown whole in the tool tip.
 */
public class ListItemRenderer extends DefaultListCellRenderer {

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		String text = value == null ? "" : value.toString();
		super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
		int width = getFontMetrics(getFont()).stringWidth(text) + getInsets().left + getInsets().right;
		setToolTipText(list != null && width > list.getWidth() ? text : null);
		return this;
	}
}
