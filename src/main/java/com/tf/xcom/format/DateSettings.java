package com.tf.xcom.format;

import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The order of day, month and year in the locale's short dates, and the decimals of the locale's
 * currency.
 */
public class DateSettings {

	public static final int ORDER_MDY = 0;
	public static final int ORDER_DMY = 1;
	public static final int ORDER_YMD = 2;

	private final int order;
	private final int fractionDigits;

	public DateSettings() {
		this(Locale.getDefault());
	}

	public DateSettings(Locale locale) {
		order = orderOf(locale);
		int digits = DecimalFormatSymbols.getInstance(locale == null ? Locale.ROOT : locale).getCurrency().getDefaultFractionDigits();
		// A locale without a country has no currency: the dollar sign stands in, with its 2 decimals.
		fractionDigits = digits < 0 ? 2 : digits;
	}

	/** The decimals of the locale's currency (2 for the US dollar), as the Currency and Comma styles take them. */
	public int getOrder() {
		return fractionDigits;
	}

	/** 0 month-day-year, 1 day-month-year, 2 year-month-day. */
	public int getDateOrder() {
		return order;
	}

	static int orderOf(Locale locale) {
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, locale == null ? Locale.getDefault() : locale);
		if (!(df instanceof SimpleDateFormat)) {
			return ORDER_MDY;
		}
		String p = ((SimpleDateFormat) df).toPattern();
		int y = p.indexOf('y');
		int m = p.indexOf('M');
		int d = p.indexOf('d');
		if (y >= 0 && m >= 0 && y < m) {
			return ORDER_YMD;
		}
		if (d >= 0 && m >= 0 && d < m) {
			return ORDER_DMY;
		}
		return ORDER_MDY;
	}
}
