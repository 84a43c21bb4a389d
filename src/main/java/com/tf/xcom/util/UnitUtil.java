package com.tf.xcom.util;

/**
 * Unit helpers for page and column measures (screen pixels at 96 per inch).
 */
public final class UnitUtil {

	/** Pixel width of one character of the standard font. */
	public static final int CHAR_WIDTH = 7;

	private UnitUtil() {
	}

	public static double millimetersToInches(double mm) {
		return mm / 25.4;
	}

	public static int inchesToPixels(double inches, boolean vertical) {
		return (int) Math.round(inches * UnitConverter.PIXELS_PER_INCH);
	}

	public static double pixelsToPoints(short pixels) {
		return pixels * 0.75;
	}

	/**
	 * A column width to pixels: below 256 it counts characters (a default width: 5 pixels of
	 * padding, rounded up to a multiple of 8), otherwise 1/256 of a character as in column
	 * records.
	 */
	public static int widthToPixels(int width) {
		if (width <= 0) {
			return 0;
		}
		if (width < 256) {
			int px = width * CHAR_WIDTH + 5;
			return (px + 7) / 8 * 8;
		}
		return (int) Math.round(width * CHAR_WIDTH / 256.0);
	}
}
