package com.tf.xcom.format;

/**
 * The separators number formatting and parsing use. They are shared with the default
 * {@link LocaleSymbols}: while user-defined is on, the separators set here replace the locale's.
 */
public class NumberFormatSettings {

	private final LocaleSymbols symbols = new LocaleSymbols();

	public NumberFormatSettings() {
	}

	public static void setUserDefined(boolean defined) {
		LocaleSymbols.setUserDefined(defined);
	}

	public void setDecimalSeparator(char c) {
		symbols.setDecimalSeparator(c);
	}

	public void setThousandsSeparator(char c) {
		symbols.setThousandsSeparator(c);
	}

	public char getDecimalSeparator() {
		return new LocaleSymbols().getDecimalSeparator();
	}

	public char getThousandSeparator() {
		return new LocaleSymbols().getThousandSeparator();
	}
}
