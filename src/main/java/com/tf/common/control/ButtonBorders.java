package com.tf.common.control;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;

/**
 * Thin borders of the flat toolbar buttons.
 */
public final class ButtonBorders {

	/** A one-pixel raised frame: the button under the mouse. */
	public static final int RAISED = 0;

	/** A one-pixel lowered frame: the pressed or selected button. */
	public static final int LOWERED = 1;

	private ButtonBorders() {
	}

	/** The border of the given kind, RAISED or LOWERED. */
	public static Border create(int type) {
		return new ThinBorder(type == LOWERED);
	}

	/**
	 * A border that follows the state of the button: nothing while idle, raised under the
	 * mouse and lowered while pressed or selected.
	 */
	public static Border createRolloverBorder() {
		return new RolloverBorder();
	}

	static Color getHighlight() {
		Color c = UIManager.getColor("controlLtHighlight");
		return c != null ? c : Color.white;
	}

	static Color getShadow() {
		Color c = UIManager.getColor("controlShadow");
		return c != null ? c : Color.gray;
	}

	static void paintFrame(Graphics g, int x, int y, int w, int h, boolean lowered) {
		Color old = g.getColor();
		g.setColor(lowered ? getShadow() : getHighlight());
		g.drawLine(x, y, x + w - 1, y);
		g.drawLine(x, y, x, y + h - 1);
		g.setColor(lowered ? getHighlight() : getShadow());
		g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
		g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
		g.setColor(old);
	}

	static class ThinBorder extends AbstractBorder {
		private final boolean lowered;

		ThinBorder(boolean lowered) {
			this.lowered = lowered;
		}

		public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
			paintFrame(g, x, y, w, h, lowered);
		}

		public Insets getBorderInsets(Component c) {
			return new Insets(2, 2, 2, 2);
		}

		public Insets getBorderInsets(Component c, Insets insets) {
			insets.top = insets.left = insets.bottom = insets.right = 2;
			return insets;
		}
	}

	static class RolloverBorder extends AbstractBorder {

		public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
			if (!(c instanceof AbstractButton)) {
				return;
			}
			AbstractButton b = (AbstractButton) c;
			ButtonModel m = b.getModel();
			if (!b.isEnabled()) {
				return;
			}
			if ((m.isPressed() && m.isArmed()) || m.isSelected()) {
				paintFrame(g, x, y, w, h, true);
			} else if (m.isRollover()) {
				paintFrame(g, x, y, w, h, false);
			}
		}

		public Insets getBorderInsets(Component c) {
			return new Insets(2, 2, 2, 2);
		}

		public Insets getBorderInsets(Component c, Insets insets) {
			insets.top = insets.left = insets.bottom = insets.right = 2;
			return insets;
		}
	}
}
