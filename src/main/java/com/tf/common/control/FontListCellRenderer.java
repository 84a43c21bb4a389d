package com.tf.common.control;

import java.awt.Component;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows each font name of a list in its own font; names the font cannot display (the font
 * lacks the name's letters) keep the list's font.
 */
public class FontListCellRenderer extends DefaultListCellRenderer {

	private final Map fonts = new HashMap();

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value != null && index >= 0) {
			Font font = getFontFor(value.toString(), list.getFont());
			setFont(font);
		}
		return this;
	}

	private Font getFontFor(String name, Font base) {
		String key = name + "/" + base.getSize();
		Font font = (Font) fonts.get(key);
		if (font == null) {
			font = new Font(name, Font.PLAIN, base.getSize());
			if (font.canDisplayUpTo(name) != -1) {
				font = base;
			}
			fonts.put(key, font);
		}
		return font;
	}
}
