package com.tf.common.font;

import com.tf.common.i18n.LocaleManager;

import java.awt.Font;
import java.util.Locale;

/**
 * Font helpers for the user interface.
 */
public final class FontUtils {

	private FontUtils() {
	}

	/** Returns the locale that decides default fonts and formats. */
	public static Locale getDefaultLocale() {
		return LocaleManager.getLocale();
	}

	/**
	 * Returns the default document font if it is installed (under its English or native name),
	 * otherwise the logical "Dialog" font.
	 */
	public static String getDefaultFontName() {
		String name = FontDefaults.getDefaultFontName();
		if (FontList.isAvailable(name)) {
			return name;
		}
		String mapped = FontList.mapFontName(getDefaultLocale(), name);
		if (FontList.isAvailable(mapped)) {
			return mapped;
		}
		return Font.DIALOG;
	}

	/** Creates a font with a fractional point size. */
	public static Font createFont(String name, int style, float size) {
		return new Font(name, style, 1).deriveFont(style, size);
	}
}
