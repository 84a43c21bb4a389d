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

	/** A column width as the sheet keeps it (twips) to pixels, rounded. */
	public static int widthToPixels(int width) {
		if (width <= 0) {
			return 0;
		}
		return Math.round(width / (float) UnitConverter.TWIPS_PER_PIXEL);
	}
}
