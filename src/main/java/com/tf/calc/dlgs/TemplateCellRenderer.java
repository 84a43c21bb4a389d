/*
 * One label renders every list cell: the constructor centres the text under a shared workbook
 * icon, and each call sets only the text and the colours of that cell before returning the same
 * label.
 */
package com.tf.calc.dlgs;

import java.awt.Component;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

/**
 * Shows a template as a workbook icon with its name below, as in a file view with large icons.
 */
class TemplateCellRenderer extends JLabel implements ListCellRenderer {

	private static final String ICON_PATH = "com/tf/calc/images/calc_CalcIcon.gif";
	private static Icon icon;

	TemplateCellRenderer() {
		setOpaque(true);
		setHorizontalAlignment(SwingConstants.CENTER);
		setVerticalTextPosition(SwingConstants.BOTTOM);
		setHorizontalTextPosition(SwingConstants.CENTER);
		setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
		setIcon(getTemplateIcon());
	}

	/**
	 * The icon is loaded once and shared by every renderer. If the resource is missing, icon stays
	 * null, the label shows text only, and the lookup runs again at the next construction.
	 */
	private static synchronized Icon getTemplateIcon() {
		if (icon == null) {
			URL url = TemplateCellRenderer.class.getClassLoader().getResource(ICON_PATH);
			if (url != null) {
				icon = new ImageIcon(url);
			}
		}
		return icon;
	}

	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		// A null value shows as empty text.
		setText(value == null ? "" : value.toString());
		setFont(list.getFont());
		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		} else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}
		return this;
	}
}
