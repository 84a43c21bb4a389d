package com.tf.xcom.format;

/**
 * The separators that formatted numbers are shown with, read from the current settings at each call.
 */
public class FormatSymbols {

	public FormatSymbols() {
	}

	public char getDecimalSeparator() {
		return new LocaleSymbols().getDecimalSeparator();
	}

	public char getThousandSeparator() {
		return new LocaleSymbols().getThousandSeparator();
	}

	public String getCurrencySymbol() {
		return new LocaleSymbols().getCurrencySymbol();
	}
}
