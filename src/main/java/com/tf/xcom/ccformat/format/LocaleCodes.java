package com.tf.xcom.ccformat.format;

import java.util.Locale;

/**
 * Short codes for locales, used to pick localized resources (function names, templates).
 */
public final class LocaleCodes {

	private LocaleCodes() {
	}

	/**
	 * The key of a locale: "ko", "ja", "zh_CN", "zh_TW", "de", "fr", ... and "en" for English and
	 * any locale without a language.
	 */
	public static String getCode(Locale locale) {
		if (locale == null) {
			return "en";
		}
		String lang = locale.getLanguage();
		if (lang.length() == 0) {
			return "en";
		}
		if ("zh".equals(lang)) {
			String country = locale.getCountry();
			if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
				return "zh_TW";
			}
			return "zh_CN";
		}
		return lang;
	}

	/** The two-letter language code of a locale ("en" when none). */
	public static String toLanguageCode(Locale locale) {
		if (locale == null || locale.getLanguage().length() == 0) {
			return "en";
		}
		return locale.getLanguage();
	}
}
