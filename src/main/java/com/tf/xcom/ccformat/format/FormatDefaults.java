package com.tf.xcom.ccformat.format;

/**
 * Defaults for new formats: the font size (in points) and font name used by new fonts.
 */
public final class FormatDefaults {

	private FormatDefaults() {
	}

	public static float getDefaultFontSize() {
		return FontDefaults.getDefaultFontSize();
	}

	public static String getDefaultFontName() {
		return FontDefaults.getDefaultFontName();
	}
}
