package com.tf.xcom.format;

import java.util.Locale;

/**
 * Number reading for criteria text.
 */
public final class FormatUtils {

	private FormatUtils() {
	}

	/**
	 * The value of formatted text. With localized true the text uses the current separators,
	 * otherwise the standard '.' and ','.
	 */
	public static double parseNumber(String text, boolean localized) throws NumberFormatException {
		LocaleSymbols sym = localized ? new LocaleSymbols() : new LocaleSymbols(new Locale("", ""));
		return ValueParser.parse(text, false, sym, new DateSettings().getDateOrder(), true).value;
	}
}
