package com.tf.xcom.format;

/**
 * Parses formatted numbers, dates and times for worksheet functions.
 */
public class NumberFormatParser {

	private NumberFormatParser() {
	}

	/** The value of the text; throws NumberFormatException when it is not a formatted number. */
	public static double parseNumber(String text, boolean date1904) throws NumberFormatException {
		return ValueParser.parse(text, date1904, new LocaleSymbols(), new DateSettings().getDateOrder(), true).value;
	}

	/**
	 * Parses into result (value and built-in format index). The format information is not needed
	 * to read the built-in formats.
	 */
	public static void parseFormatted(Object formatInfo, ParseResult result, String text, boolean date1904)
			throws NumberFormatException {
		ValueParser.parse(formatInfo, result, text, date1904);
	}
}
