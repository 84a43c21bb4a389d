package com.tf.common.i18n;

import java.util.Locale;

/**
 * Holds the locale of the suite. It is taken from the system property "tfcalc.locale" (a tag such
 * as "ko-KR" or "en_US") or, without it, from the default locale of the JVM.
 */
public final class LocaleManager {

	public static final String PROPERTY = "tfcalc.locale";

	private static Locale locale = readLocale();

	private LocaleManager() {
	}

	/** Returns the locale of the suite. */
	public static synchronized Locale getLocale() {
		return locale;
	}

	/** Returns the locale in force now; the same locale as {@link #getLocale()}. */
	public static Locale getCurrentLocale() {
		return getLocale();
	}

	/** Reads the locale again from the property and the JVM default. */
	public static synchronized void update() {
		locale = readLocale();
	}

	/** Sets the locale of the suite and makes it the JVM default. */
	public static synchronized void setLocale(Locale newLocale) {
		if (newLocale == null) {
			return;
		}
		locale = newLocale;
		Locale.setDefault(newLocale);
	}

	private static Locale readLocale() {
		String tag = System.getProperty(PROPERTY);
		if (tag != null && tag.trim().length() > 0) {
			Locale l = Locale.forLanguageTag(tag.trim().replace('_', '-'));
			if (l.getLanguage().length() > 0) {
				return l;
			}
		}
		return Locale.getDefault();
	}
}
