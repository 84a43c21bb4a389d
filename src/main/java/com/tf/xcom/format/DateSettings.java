package com.tf.xcom.format;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The order of day, month and year in the locale's short dates.
 */
public class DateSettings {

	public static final int ORDER_MDY = 0;
	public static final int ORDER_DMY = 1;
	public static final int ORDER_YMD = 2;

	private final int order;

	public DateSettings() {
		this(Locale.getDefault());
	}

	public DateSettings(Locale locale) {
		order = orderOf(locale);
	}

	/** 0 month-day-year, 1 day-month-year, 2 year-month-day. */
	public int getOrder() {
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
