package com.tf.xcom.ccformat.format;

import java.util.Currency;
import java.util.Locale;

/**
 * The currency symbol of the default locale and the toolbar icon that shows it.
 */
public final class CurrencySymbols {

	private CurrencySymbols() {
	}

	public static String getSymbol() {
		return getSymbol(Locale.getDefault());
	}

	/** The symbol of the locale's currency; "$" when the locale has no currency. */
	public static String getSymbol(Locale locale) {
		try {
			Currency c = Currency.getInstance(locale);
			String s = c.getSymbol(locale);
			if ("KRW".equals(c.getCurrencyCode())) {
				return "\u20a9";
			} else if ("JPY".equals(c.getCurrencyCode()) || "CNY".equals(c.getCurrencyCode())) {
				return "\u00a5";
			}
			return s;
		} catch (Exception e) {
			return "$";
		}
	}

	/** The currency style icon file under com/tf/calc/images/ for the default locale. */
	public static String getIconFileName() {
		String symbol = getSymbol();
		if ("\u20a9".equals(symbol)) {
			return "calc_CurrencyStyle_18_kr.png";
		} else if ("\u00a5".equals(symbol)) {
			return "calc_CurrencyStyle_18_jp.png";
		} else if ("\u20ac".equals(symbol)) {
			return "calc_CurrencyStyle_18_euro.png";
		} else if ("\u00a3".equals(symbol)) {
			return "calc_CurrencyStyle_18_uk.png";
		}
		return "calc_CurrencyStyle_18.png";
	}
}
