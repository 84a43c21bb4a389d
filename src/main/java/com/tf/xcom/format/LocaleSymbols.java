package com.tf.xcom.format;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The separators and currency symbol of a locale. The no-argument constructor takes the default
 * locale, where the separators the user set in the options replace the locale's own while
 * setUserDefined(true) is in force. A locale given explicitly always keeps its own symbols; the
 * root locale (new Locale("", "")) gives the neutral symbols formulas are stored with.
 */
public class LocaleSymbols {

	private static boolean userDefined = false;
	private static char userDecimalSeparator = '.';
	private static char userThousandSeparator = ',';

	private final Locale locale;
	private char decimalSeparator;
	private char thousandSeparator;
	private String currencySymbol;

	public LocaleSymbols() {
		this(Locale.getDefault(), true);
	}

	public LocaleSymbols(Locale locale) {
		this(locale, false);
	}

	private LocaleSymbols(Locale locale, boolean useUserSettings) {
		this.locale = locale == null ? Locale.ROOT : locale;
		DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(this.locale);
		decimalSeparator = dfs.getDecimalSeparator();
		thousandSeparator = dfs.getGroupingSeparator();
		// Some locales group with a no-break space; a plain space is what users type.
		if (thousandSeparator == '\u00a0' || thousandSeparator == '\u202f') {
			thousandSeparator = ' ';
		}
		currencySymbol = dfs.getCurrencySymbol();
		if (currencySymbol == null || currencySymbol.length() == 0 || currencySymbol.indexOf('\u00a4') >= 0
				|| this.locale.getCountry().length() == 0) {
			currencySymbol = "$";
		}
		if (useUserSettings && userDefined) {
			decimalSeparator = userDecimalSeparator;
			thousandSeparator = userThousandSeparator;
		}
	}

	/** Turns the separators set through setDecimalSeparator/setThousandsSeparator on or off. */
	public static void setUserDefined(boolean defined) {
		userDefined = defined;
	}

	public static boolean isUserDefined() {
		return userDefined;
	}

	static void setUserSeparators(char decimal, char thousands) {
		userDecimalSeparator = decimal;
		userThousandSeparator = thousands;
	}

	public Locale getLocale() {
		return locale;
	}

	public char getDecimalSeparator() {
		return decimalSeparator;
	}

	public char getThousandSeparator() {
		return thousandSeparator;
	}

	/** Separates function arguments: ',' or ';' where ',' is the decimal separator. */
	public char getListSeparator() {
		return decimalSeparator == ',' ? ';' : ',';
	}

	/** Same as the list separator. */
	public char getSeparator() {
		return getListSeparator();
	}

	/** Separates the columns of an array constant; rows are always separated by ';'. */
	public char getArrayColumnSeparator() {
		return decimalSeparator == ',' ? '\\' : ',';
	}

	public char getArrayRowSeparator() {
		return ';';
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}

	/** '1' Japanese, '2' Korean, '3' Chinese, '0' any other language. */
	public char getLocaleCode() {
		String lang = locale.getLanguage();
		if ("ja".equals(lang)) {
			return '1';
		} else if ("ko".equals(lang)) {
			return '2';
		} else if ("zh".equals(lang)) {
			return '3';
		}
		return '0';
	}

	/**
	 * Sets the decimal separator of these symbols; it is also kept as the user-defined one for
	 * later default symbols.
	 */
	public void setDecimalSeparator(char c) {
		decimalSeparator = c;
		userDecimalSeparator = c;
	}

	public void setThousandsSeparator(char c) {
		thousandSeparator = c;
		userThousandSeparator = c;
	}

	/** True when both sets use the same decimal, thousands, list and array separators. */
	public boolean matches(LocaleSymbols other) {
		return other != null
				&& decimalSeparator == other.decimalSeparator
				&& thousandSeparator == other.thousandSeparator
				&& getListSeparator() == other.getListSeparator()
				&& getArrayColumnSeparator() == other.getArrayColumnSeparator();
	}
}
