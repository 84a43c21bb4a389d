package com.tf.xcom.ccformat.format;

import java.util.Locale;

/**
 * The default cell font. The name and size may be set with the system properties
 * "tf.calc.font.name" and "tf.calc.font.size"; otherwise they follow the default locale.
 */
public final class FontDefaults {

	private FontDefaults() {
	}

	public static String getDefaultFontName() {
		String name = System.getProperty("tf.calc.font.name");
		if (name != null && name.length() > 0) {
			return name;
		}
		String lang = Locale.getDefault().getLanguage();
		if ("ko".equals(lang)) {
			return "Gulim";
		} else if ("ja".equals(lang)) {
			return "MS PGothic";
		} else if ("zh".equals(lang)) {
			return "SimSun";
		}
		return "Arial";
	}

	public static int getDefaultFontSize() {
		String size = System.getProperty("tf.calc.font.size");
		if (size != null) {
			try {
				int n = Integer.parseInt(size.trim());
				if (n >= 1 && n <= 409) {
					return n;
				}
			} catch (NumberFormatException e) {
			}
		}
		return 10;
	}
}
