package com.tf.common.font;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.Locale;

/**
 * The font families installed on the system.
 */
public final class FontList {

	private static String[] names;

	private FontList() {
	}

	/** Returns the installed font family names, sorted. */
	public static synchronized String[] getFontNames() {
		if (names == null) {
			String[] all = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
			Arrays.sort(all, String.CASE_INSENSITIVE_ORDER);
			names = all;
		}
		return names.clone();
	}

	/** Tells whether a font family of that name is installed. */
	public static boolean isAvailable(String name) {
		if (name == null) {
			return false;
		}
		String[] all = getFontNames();
		for (int i = 0; i < all.length; i++) {
			if (all[i].equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	/** Returns the default font name of new documents. */
	public static String getDefaultFontName() {
		return FontDefaults.getDefaultFontName();
	}

	/**
	 * Returns the name under which the font is listed for the locale: the native name of a Korean,
	 * Japanese or Chinese face when the locale uses that script (Gulim becomes its Hangul name
	 * under Korean), the English name otherwise.
	 */
	public static String mapFontName(Locale locale, String name) {
		if (name == null || locale == null) {
			return name;
		}
		int script = scriptOf(locale);
		for (int i = 0; i < FontCharsetInfo.FACES.length; i++) {
			Object[] face = FontCharsetInfo.FACES[i];
			if (name.equalsIgnoreCase((String) face[0]) || name.equals(face[1])) {
				return ((Integer) face[2]).intValue() == script ? (String) face[1] : (String) face[0];
			}
		}
		return name;
	}

	private static int scriptOf(Locale locale) {
		String lang = locale.getLanguage();
		if ("ko".equals(lang)) {
			return FontCharsetInfo.KOREAN;
		}
		if ("ja".equals(lang)) {
			return FontCharsetInfo.JAPANESE;
		}
		if ("zh".equals(lang)) {
			String c = locale.getCountry();
			return ("TW".equals(c) || "HK".equals(c) || "MO".equals(c)) ? FontCharsetInfo.TRADITIONAL_CHINESE
					: FontCharsetInfo.SIMPLIFIED_CHINESE;
		}
		return FontCharsetInfo.OTHER;
	}
}
