package com.tf.common.control;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;

/**
 * Check box with three states: UNCHECKED (0), CHECKED (1) and MIXED (2), the last one for a
 * selection whose cells differ. Clicking a mixed box checks it.
 */
public class TFCheckBox extends JCheckBox {

	public static final int UNCHECKED = 0;

	public static final int CHECKED = 1;

	public static final int MIXED = 2;

	private boolean mixed;

	public TFCheckBox() {
		this(null);
	}

	public TFCheckBox(String text) {
		super(text);
		setIcon(new MixedIcon());
	}

	/** UNCHECKED, CHECKED or MIXED. */
	public int getCheckState() {
		if (mixed) {
			return MIXED;
		}
		return isSelected() ? CHECKED : UNCHECKED;
	}

	/** Sets the state without firing an action; any value other than 0 and 1 means MIXED. */
	public void setCheckState(int state) {
		mixed = state != UNCHECKED && state != CHECKED;
		setSelected(state == CHECKED);
		repaint();
	}

	protected void fireActionPerformed(ActionEvent event) {
		if (mixed) {
			mixed = false;
			setSelected(true);
		}
		super.fireActionPerformed(event);
	}

	/** The look and feel's check box icon with a filled square for the mixed state. */
	class MixedIcon implements Icon {

		private Icon getBaseIcon() {
			return UIManager.getIcon("CheckBox.icon");
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			Icon base = getBaseIcon();
			if (base != null) {
				base.paintIcon(c, g, x, y);
			}
			if (mixed) {
				int w = getIconWidth();
				int h = getIconHeight();
				int s = Math.max(4, Math.min(w, h) / 2 - 1);
				Color old = g.getColor();
				g.setColor(isEnabled() ? Color.darkGray : Color.gray);
				g.fillRect(x + (w - s) / 2, y + (h - s) / 2, s, s);
				g.setColor(old);
			}
		}

		public int getIconWidth() {
			Icon base = getBaseIcon();
			return base != null ? base.getIconWidth() : 13;
		}

		public int getIconHeight() {
			Icon base = getBaseIcon();
			return base != null ? base.getIconHeight() : 13;
		}
	}
}
