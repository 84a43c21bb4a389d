package com.tf.xcom.util;

/**
 * Twips (1/20 point) to points.
 */
public final class XTwipsMap {

	private XTwipsMap() {
	}

	public static double twipsToPoints(int twips) {
		return twips / 20.0;
	}
}
