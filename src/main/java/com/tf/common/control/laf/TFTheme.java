package com.tf.common.control.laf;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * Colours of the application's look: the background of the bars and panels around the sheet.
 */
public final class TFTheme {

	/** The colour used when the look and feel gives no control colour. */
	static final Color DEFAULT_BACKGROUND = new Color(236, 233, 216);

	private TFTheme() {
	}

	/** The background of toolbars, the formula bar and the panels around the sheet. */
	public static Color getBackgroundColor() {
		Color c = UIManager.getColor("Panel.background");
		if (c == null) {
			c = UIManager.getColor("control");
		}
		return c != null ? new Color(c.getRGB()) : DEFAULT_BACKGROUND;
	}
}
