package com.tf.xcom.ccformat.format;

import java.util.Locale;

/**
 * The number format settings of the application: the built-in formats of the format locale.
 * The locale is the default locale, or the one named by the system property
 * "tf.calc.format.locale" (for example "ko_KR").
 */
public final class FormatSettings {

	private static FormatTypes formats;

	private FormatSettings() {
	}

	/** Loads the built-in formats of the format locale; later calls reload them. */
	public static synchronized void loadFormats() {
		formats = FormatTypes.getInstance(getFormatLocale());
	}

	public static synchronized boolean isLoaded() {
		return formats != null;
	}

	/** The built-in formats of the format locale, loading them when needed. */
	public static synchronized FormatTypes getDefaultFormat() {
		if (formats == null) {
			loadFormats();
		}
		return formats;
	}

	public static Locale getFormatLocale() {
		String name = System.getProperty("tf.calc.format.locale");
		if (name != null && name.length() > 0) {
			String[] parts = name.split("[_-]");
			return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
		}
		return Locale.getDefault();
	}
}
