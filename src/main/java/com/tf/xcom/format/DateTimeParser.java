package com.tf.xcom.format;

/**
 * Reads date and time text (3/1/2026, 1-Mar-2026, March 1, 2026, 2026-03-01, 3:30 PM,
 * 3/1/2026 15:30) into a serial, as DATEVALUE and TIMEVALUE do.
 */
public class DateTimeParser {

	private DateTimeParser() {
	}

	/** The serial of the text; throws NumberFormatException when it is not a date or time. */
	public static double parse(String text, boolean date1904) throws NumberFormatException {
		return ValueParser.parse(text, date1904, new LocaleSymbols(), new DateSettings().getDateOrder(), false).value;
	}
}
