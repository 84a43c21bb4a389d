package com.tf.xcom.util;

/**
 * Conversions between the units of the sheet: twips (1/20 point, row heights and stored
 * positions), points, screen pixels at 96 per inch, inches and millimetres.
 */
public final class UnitConverter {

	public static final int PIXELS_PER_INCH = 96;
	public static final int POINTS_PER_INCH = 72;
	public static final int TWIPS_PER_POINT = 20;
	public static final int TWIPS_PER_PIXEL = 1440 / PIXELS_PER_INCH;

	private UnitConverter() {
	}

	/** Pixels to twips, rounded. */
	public static int convert(int pixels) {
		return pixels * TWIPS_PER_PIXEL;
	}

	/** Points to pixels. */
	public static double convert(double points, boolean horizontal) {
		return points * PIXELS_PER_INCH / POINTS_PER_INCH;
	}

	/** Twips to points. */
	public static double toPoints(short twips) {
		return twips / (double) TWIPS_PER_POINT;
	}

	/** Pixels to points. */
	public static double toPoints(int pixels, boolean horizontal) {
		return pixels * (double) POINTS_PER_INCH / PIXELS_PER_INCH;
	}

	/** A column width in pixels to points. */
	public static double widthToPoints(int pixels, boolean horizontal) {
		return toPoints(pixels, horizontal);
	}

	/** Twips to pixels, rounded. */
	public static int toPixels(int twips) {
		return (int) Math.round(twips / (double) TWIPS_PER_PIXEL);
	}

	/** Pixels to twips. */
	public static int toTwips(int pixels) {
		return pixels * TWIPS_PER_PIXEL;
	}

	/** Pixels to inches. */
	public static double toInches(double pixels) {
		return pixels / PIXELS_PER_INCH;
	}

	public static double pixelToPoint(double pixels, boolean horizontal) {
		return pixels * POINTS_PER_INCH / PIXELS_PER_INCH;
	}

	public static double mmToPoint(double mm) {
		return mm * POINTS_PER_INCH / 25.4;
	}

	/** A column width as the sheet keeps it (twips), rounded to whole pixels, in twips. */
	public static int getColumnWidthTwips(int width) {
		return UnitUtil.widthToPixels(width) * TWIPS_PER_PIXEL;
	}
}
