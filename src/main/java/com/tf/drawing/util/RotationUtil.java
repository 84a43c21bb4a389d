package com.tf.drawing.util;

import java.awt.Rectangle;

/**
 * Rotation helpers. A shape turned by 45 to 135 or 225 to 315 degrees keeps its anchor with
 * width and height swapped about its centre.
 */
public final class RotationUtil {

	private RotationUtil() {
	}

	/** The angle brought into 0 (inclusive) to 360 (exclusive). */
	public static double normalize(double angle) {
		double a = angle % 360;
		return a < 0 ? a + 360 : a;
	}

	/** True when the anchor of a shape turned by the angle has width and height swapped. */
	public static boolean needsSwap(double angle) {
		double a = normalize(angle);
		return (a >= 45 && a < 135) || (a >= 225 && a < 315);
	}

	/** Swaps width and height of the rectangle about its centre, in place. */
	public static void swap(Rectangle r) {
		int cx2 = 2 * r.x + r.width;
		int cy2 = 2 * r.y + r.height;
		int w = r.height;
		int h = r.width;
		r.x = (cx2 - w) / 2;
		r.y = (cy2 - h) / 2;
		r.width = w;
		r.height = h;
	}
}
