package com.tf.xcom.format;

/**
 * Reads date text into a serial of the 1900 date system.
 */
public class DateParser {

	private DateParser() {
	}

	/**
	 * The serial of the date (and time) text. With yearFirst true all-number dates are read
	 * year-month-day, otherwise in the locale's order.
	 */
	public static double parseDate(String text, boolean yearFirst) throws NumberFormatException {
		int order = yearFirst ? DateSettings.ORDER_YMD : new DateSettings().getDateOrder();
		return ValueParser.parse(text, false, new LocaleSymbols(), order, false).value;
	}
}
