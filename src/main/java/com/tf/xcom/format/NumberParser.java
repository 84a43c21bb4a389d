package com.tf.xcom.format;

import java.util.Locale;

/**
 * Reads a typed number (with grouping, currency, percent, exponent, or a date or time) in the
 * separators of a locale.
 */
public class NumberParser {

	private NumberParser() {
	}

	/**
	 * The value of the text. The context may be a Locale, whose separators are used; anything
	 * else (such as the book's format options) means the current settings.
	 */
	public static double parse(String text, Object context) throws NumberFormatException {
		LocaleSymbols sym;
		DateSettings ds;
		if (context instanceof Locale) {
			sym = new LocaleSymbols((Locale) context);
			ds = new DateSettings((Locale) context);
		} else if (context instanceof LocaleFormat) {
			sym = ((LocaleFormat) context).getSymbols();
			ds = new DateSettings(((LocaleFormat) context).getLocale());
		} else {
			sym = new LocaleSymbols();
			ds = new DateSettings();
		}
		return ValueParser.parse(text, false, sym, ds.getDateOrder(), true).value;
	}
}
