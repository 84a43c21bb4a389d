package com.tf.common.font;

import com.tf.common.i18n.LocaleManager;

import java.util.Locale;

/**
 * The default font of new documents for the suite's locale.
 */
public final class FontDefaults {

	private FontDefaults() {
	}

	/** Returns the default document font name (English form) for the suite's locale. */
	public static String getDefaultFontName() {
		return getDefaultFontName(LocaleManager.getLocale());
	}

	static String getDefaultFontName(Locale locale) {
		String lang = locale.getLanguage();
		if ("ko".equals(lang)) {
			return "Gulim";
		}
		if ("ja".equals(lang)) {
			return "MS PGothic";
		}
		if ("zh".equals(lang)) {
			String c = locale.getCountry();
			return ("TW".equals(c) || "HK".equals(c) || "MO".equals(c)) ? "PMingLiU" : "SimSun";
		}
		return "Arial";
	}
}
