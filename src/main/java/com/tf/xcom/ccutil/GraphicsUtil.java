package com.tf.xcom.ccutil;

import java.awt.Graphics;

/**
 * Drawing helpers.
 */
public final class GraphicsUtil {

	private GraphicsUtil() {
	}

	/** Fills the rectangle; empty sizes draw nothing. */
	public static void fillRect(Graphics g, int x, int y, int width, int height) {
		if (g == null || width <= 0 || height <= 0) {
			return;
		}
		g.fillRect(x, y, width, height);
	}
}
