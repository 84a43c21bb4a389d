package com.tf.xcom.format;

import java.util.Locale;

/**
 * The separators of one locale, fixed at construction (user settings are not applied). Formula
 * text is parsed with the symbols of Locale.US.
 */
public class LocaleFormat {

	private final Locale locale;
	private final LocaleSymbols symbols;

	public LocaleFormat(Locale locale) {
		this.locale = locale == null ? Locale.US : locale;
		this.symbols = new LocaleSymbols(this.locale);
	}

	public Locale getLocale() {
		return locale;
	}

	public char getDecimalSeparator() {
		return symbols.getDecimalSeparator();
	}

	public char getThousandSeparator() {
		return symbols.getThousandSeparator();
	}

	public char getListSeparator() {
		return symbols.getListSeparator();
	}

	public char getArrayColumnSeparator() {
		return symbols.getArrayColumnSeparator();
	}

	public char getArrayRowSeparator() {
		return symbols.getArrayRowSeparator();
	}

	public String getCurrencySymbol() {
		return symbols.getCurrencySymbol();
	}

	public LocaleSymbols getSymbols() {
		return symbols;
	}
}
