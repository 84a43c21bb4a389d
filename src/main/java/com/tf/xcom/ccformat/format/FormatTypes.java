/*
 * Builds the 50-slot table of built-in number format codes for one locale and maps between slot
 * index and code text. The constructor reads the locale's currency symbol and then fills the
 * slots. The currency, accounting and date entries depend on that locale. getInstance keeps one
 * instance per locale in a shared synchronized cache, so each locale's table is built once and
 * then reused.
 */
package com.tf.xcom.ccformat.format;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The built-in number format codes of a locale, by built-in index (0 General, 1 "0", 2 "0.00",
 * 3 "#,##0", 4 "#,##0.00", 5-8 currency, 9 "0%", 10 "0.00%", 11 "0.00E+00", 12-13 fractions,
 * 14-22 dates and times, 37-44 accounting, 45-48 times and scientific, 49 "@"). Indexes without
 * a built-in code hold null.
 */
public class FormatTypes {

	public static final int COUNT = 50;

	/**
	 * Keyed by Locale and read and written only inside the synchronized getInstance; entries are
	 * never removed.
	 */
	private static final Map cache = new HashMap();

	private final Locale locale;
	private final String currencySymbol;
	private final String[] codes = new String[COUNT];

	public FormatTypes(Locale locale) {
		this.locale = locale;
		this.currencySymbol = CurrencySymbols.getSymbol(locale);
		build();
	}

	/** The built-in formats of the default locale. */
	public static FormatTypes getDefault() {
		return getInstance(Locale.getDefault());
	}

	public static synchronized FormatTypes getInstance(Locale locale) {
		FormatTypes t = (FormatTypes) cache.get(locale);
		if (t == null) {
			t = new FormatTypes(locale);
			cache.put(locale, t);
		}
		return t;
	}

	private void build() {
		// Quoting the symbol makes the format code treat it as literal text; with "$", slot 5
		// becomes "$"#,##0_);\("$"#,##0\) with the quotes kept.
		String c = "\"" + currencySymbol + "\"";
		codes[0] = "General";
		codes[1] = "0";
		codes[2] = "0.00";
		codes[3] = "#,##0";
		codes[4] = "#,##0.00";
		codes[5] = c + "#,##0_);\\(" + c + "#,##0\\)";
		codes[6] = c + "#,##0_);[Red]\\(" + c + "#,##0\\)";
		codes[7] = c + "#,##0.00_);\\(" + c + "#,##0.00\\)";
		codes[8] = c + "#,##0.00_);[Red]\\(" + c + "#,##0.00\\)";
		codes[9] = "0%";
		codes[10] = "0.00%";
		codes[11] = "0.00E+00";
		codes[12] = "# ?/?";
		codes[13] = "# ??/??";
		codes[14] = getShortDatePattern();
		codes[15] = "d-mmm-yy";
		codes[16] = "d-mmm";
		codes[17] = "mmm-yy";
		codes[18] = "h:mm AM/PM";
		codes[19] = "h:mm:ss AM/PM";
		codes[20] = "h:mm";
		codes[21] = "h:mm:ss";
		codes[22] = getShortDatePattern() + " h:mm";
		codes[37] = "#,##0_);\\(#,##0\\)";
		codes[38] = "#,##0_);[Red]\\(#,##0\\)";
		codes[39] = "#,##0.00_);\\(#,##0.00\\)";
		codes[40] = "#,##0.00_);[Red]\\(#,##0.00\\)";
		codes[41] = "_(* #,##0_);_(* \\(#,##0\\);_(* \"-\"_);_(@_)";
		codes[42] = "_(" + c + "* #,##0_);_(" + c + "* \\(#,##0\\);_(" + c + "* \"-\"_);_(@_)";
		codes[43] = "_(* #,##0.00_);_(* \\(#,##0.00\\);_(* \"-\"??_);_(@_)";
		codes[44] = "_(" + c + "* #,##0.00_);_(" + c + "* \\(#,##0.00\\);_(" + c + "* \"-\"??_);_(@_)";
		codes[45] = "mm:ss";
		codes[46] = "[h]:mm:ss";
		codes[47] = "mm:ss.0";
		codes[48] = "##0.0E+0";
		codes[49] = "@";
	}

	private String getShortDatePattern() {
		String lang = locale.getLanguage();
		// The language is checked before the country, so Locale.JAPAN gives yyyy-mm-dd whatever
		// its country.
		if ("ko".equals(lang) || "ja".equals(lang) || "zh".equals(lang)) {
			return "yyyy-mm-dd";
		}
		// Locale.US and a locale with no country, such as Locale.ENGLISH, give m/d/yyyy; Locale.UK
		// falls through to d/m/yyyy.
		if (Locale.US.getCountry().equals(locale.getCountry()) || locale.getCountry().length() == 0) {
			return "m/d/yyyy";
		}
		return "d/m/yyyy";
	}

	public Locale getLocale() {
		return locale;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}

	/** The code of a built-in index, or null. */
	public String getCode(int index) {
		// An out-of-range index gives null rather than throwing, the same result as an unfilled
		// slot.
		return index >= 0 && index < COUNT ? codes[index] : null;
	}

	/** The built-in index of a code, or -1. */
	public int indexOf(String code) {
		for (int i = 0; i < COUNT; i++) {
			// Null slots are skipped and the lowest matching index wins; a null code never
			// matches, so it returns -1.
			if (codes[i] != null && codes[i].equals(code)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The count includes the null slots, so callers that loop up to size() must handle null codes.
	 */
	public int size() {
		return COUNT;
	}
}
