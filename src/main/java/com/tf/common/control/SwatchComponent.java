package com.tf.common.control;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ButtonModel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

/**
 * A selectable swatch (a colour, a pattern). It paints its background and a frame: raised
 * under the mouse, dark while selected. Subclasses paint their content inside a margin of
 * two pixels on each side.
 */
public class SwatchComponent extends JToggleButton {

	public SwatchComponent() {
		super();
		setRolloverEnabled(true);
		setFocusPainted(false);
		setContentAreaFilled(false);
		setBorderPainted(false);
		setRequestFocusEnabled(false);
		setOpaque(false);
		setPreferredSize(new Dimension(18, 18));
	}

	protected void paintComponent(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		Color bg = getParent() != null ? getParent().getBackground() : UIManager.getColor("control");
		if (bg != null) {
			g.setColor(bg);
			g.fillRect(0, 0, w, h);
		}
		ButtonModel m = getModel();
		if (m.isSelected() || (m.isPressed() && m.isArmed())) {
			g.setColor(Color.darkGray);
			g.drawRect(0, 0, w - 1, h - 1);
			g.setColor(Color.white);
			g.drawRect(1, 1, w - 3, h - 3);
		} else if (m.isRollover() && isEnabled()) {
			ButtonBorders.paintFrame(g, 0, 0, w, h, false);
		}
	}
}
