package com.tf.xcom.format;

/**
 * Reads text that may carry formatting (grouping, currency, percent, exponent, fractions, dates,
 * times) into a number, as the VALUE function does.
 */
public class FormattedValueParser {

	private FormattedValueParser() {
	}

	/** The value of the text; throws NumberFormatException when it is not a formatted number. */
	public static double parse(String text, boolean date1904) throws NumberFormatException {
		return ValueParser.parse(text, date1904, new LocaleSymbols(), new DateSettings().getDateOrder(), true).value;
	}
}
