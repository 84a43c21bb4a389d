package com.tf.xcom.ccutil;

import java.awt.Graphics;

/**
 * Drawing helpers for small patterns such as dotted border samples.
 */
public final class GraphicsUtils {

	private GraphicsUtils() {
	}

	public static void fillRect(Graphics g, int x, int y, int width, int height) {
		GraphicsUtil.fillRect(g, x, y, width, height);
	}
}
