/*
 * Turns typed cell text into a ParseResult. parse tries parseNumber, then a mixed fraction, then
 * parseDateTime, and the first that does not return null wins, so text that reads both as a number
 * and as a date counts as a number. parseDateTime takes a time off the end of the text and hands
 * what is left to parseDate, which builds the day serial through NumberFormatUtil.dateToSerial;
 * the time fraction is then added to that serial. The helpers keep no state: the patterns and name
 * tables are constants, and the current year and the default locale's month and weekday names are
 * read on each call.
 */
package com.tf.xcom.format;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads typed entries: numbers with thousands separators, percent, exponent, currency, signs and
 * brackets, mixed fractions, dates and times. The result holds the value and the built-in number
 * format the entry implies:
 * <pre>
 * 1,234 / 1,234.5     3 / 4        12% / 12.5%      9 / 10
 * $5 / $5.25          5 / 7        1.5E3            11
 * 1 1/2 / 1 11/16     12 / 13      3/1/2026         14
 * 1-Mar-26            15           1-Mar, 3/1       16
 * Mar-2026, 3/2026    17           3:30 PM          18 (19 with seconds)
 * 15:30               20 (21 with seconds)            3/1/2026 15:30   22
 * 30:15.5             47           25:30            46
 * </pre>
 * A plain number gives 0 (General). Text that is none of these throws NumberFormatException.
 */
public class ValueParser {

	/**
	 * Hours may have up to five digits so that elapsed times such as 25:30 match, seconds may
	 * carry a fraction after '.' or ',', and an A or P with an optional M marks a 12-hour time. A
	 * match is used only when it ends the text and either starts it or follows whitespace.
	 */
	private static final Pattern TIME = Pattern.compile(
			"(\\d{1,5}):(\\d{1,2})(?::(\\d{1,2})(?:[.,](\\d+))?)?\\s*([AaPp][Mm]?)?");
	/**
	 * A bare hour with am/pm, such as "3 PM"; tried only when TIME finds nothing.
	 */
	private static final Pattern HOUR_AMPM = Pattern.compile("(\\d{1,2})\\s*([AaPp][Mm]?)");
	/**
	 * Minutes, seconds and a required fraction. parseDateTime tries this before TIME, so "30:15.5"
	 * means 30 minutes 15.5 seconds.
	 */
	private static final Pattern MIN_SEC = Pattern.compile("(\\d{1,5}):(\\d{1,2})[.,](\\d+)");
	/**
	 * Needs a whole part, whitespace and then numerator/denominator, so "1/2" alone does not match
	 * here and goes on to the date reader.
	 */
	private static final Pattern FRACTION = Pattern.compile("([+-]?)(\\d+)\\s+(\\d+)/(\\d+)");

	/**
	 * The English names are always tried first; month and weekday then fall back to the default
	 * locale's names.
	 */
	private static final String[] EN_MONTHS = { "january", "february", "march", "april", "may", "june", "july",
			"august", "september", "october", "november", "december" };
	private static final String[] EN_DAYS = { "sunday", "monday", "tuesday", "wednesday", "thursday", "friday",
			"saturday" };

	public ValueParser() {
	}

	/**
	 * Parses typed text into result (value and built-in format index). The format table is not
	 * consulted: the indices are those of the built-in formats every table holds.
	 */
	public static void parse(Object formatTable, ParseResult result, String text, boolean date1904)
			throws NumberFormatException {
		// Uses the current separators and date order, with numbers allowed; the ParseResult passed
		// in is filled from the returned one.
		ParseResult r = parse(text, date1904, new LocaleSymbols(), new DateSettings().getDateOrder(), true);
		result.value = r.value;
		result.format = r.format;
	}

	/**
	 * The core parser. With numbers false only dates and times are accepted.
	 */
	static ParseResult parse(String text, boolean date1904, LocaleSymbols sym, int dateOrder, boolean numbers)
			throws NumberFormatException {
		// Null and blank text throw rather than giving 0.
		if (text == null) {
			throw new NumberFormatException("null");
		}
		String s = text.trim();
		if (s.length() == 0) {
			throw new NumberFormatException("empty");
		}
		// The order matters: with a '.' decimal separator, "3.5" is read as a number before the
		// date reader can see it.
		if (numbers) {
			ParseResult r = parseNumber(s, sym);
			if (r != null) {
				return r;
			}
			r = parseFraction(s);
			if (r != null) {
				return r;
			}
		}
		// Dots count as date separators only when the decimal separator is something other than
		// '.', so "1.3.2026" is read as a date only in such locales.
		ParseResult r = parseDateTime(s, date1904, dateOrder, sym.getDecimalSeparator() != '.');
		if (r != null) {
			return r;
		}
		throw new NumberFormatException("not a value: " + text);
	}

	// ---------------------------------------------------------------- numbers

	/** Number with optional sign, brackets, currency, percent, grouping and exponent; null if not. */
	static ParseResult parseNumber(String s, LocaleSymbols sym) {
		char dec = sym.getDecimalSeparator();
		char thou = sym.getThousandSeparator();
		String cur = sym.getCurrencySymbol();
		boolean neg = false;
		boolean sign = false;
		boolean currency = false;
		boolean percent = false;
		// Accounting brackets mark a negative: "(5)" gives -5, and "(-5)" is rejected by the minus
		// check below.
		if (s.length() >= 2 && s.charAt(0) == '(' && s.charAt(s.length() - 1) == ')') {
			neg = true;
			s = s.substring(1, s.length() - 1).trim();
		}
		// prefix: sign and currency in any order
		boolean changed = true;
		// Sign and currency are each taken at most once and in either order, so "-$5" and "$-5"
		// both give -5 with format 5.
		while (changed && s.length() > 0) {
			changed = false;
			char c = s.charAt(0);
			if ((c == '-' || c == '+') && !sign) {
				if (c == '-') {
					if (neg) {
						return null;
					}
					neg = true;
				}
				sign = true;
				s = s.substring(1).trim();
				changed = true;
			} else if (!currency && (s.startsWith(cur) || c == '$')) {
				currency = true;
				// When only the '$' matched, one character is dropped; otherwise the whole locale
				// symbol is dropped.
				s = s.substring(c == '$' && !s.startsWith(cur) ? 1 : cur.length()).trim();
				changed = true;
			}
		}
		// suffix: percent and currency
		changed = true;
		while (changed && s.length() > 0) {
			changed = false;
			if (!percent && s.charAt(s.length() - 1) == '%') {
				percent = true;
				s = s.substring(0, s.length() - 1).trim();
				changed = true;
			} else if (!currency && cur.length() > 0 && s.endsWith(cur)) {
				currency = true;
				s = s.substring(0, s.length() - cur.length()).trim();
				changed = true;
			} else if (!sign && !neg && s.charAt(s.length() - 1) == '-') {
				neg = true;
				sign = true;
				s = s.substring(0, s.length() - 1).trim();
				changed = true;
			}
		}
		if (s.length() == 0) {
			return null;
		}
		String mant = s;
		String exp = null;
		// The search starts at index 1, so a leading 'e' is never taken as an exponent; the
		// exponent needs one to three digits with an optional sign.
		int e = indexOfExponent(s);
		if (e >= 0) {
			mant = s.substring(0, e);
			exp = s.substring(e + 1);
			if (!exp.matches("[+-]?\\d{1,3}")) {
				return null;
			}
		}
		int d = mant.indexOf(dec);
		String intPart = d < 0 ? mant : mant.substring(0, d);
		String frac = d < 0 ? "" : mant.substring(d + 1);
		// Only the first decimal separator splits the text, so a second one leaves a non-digit in
		// the fraction and the text is rejected.
		if (!allDigits(frac)) {
			return null;
		}
		boolean grouped = false;
		if (intPart.indexOf(thou) >= 0) {
			String[] groups = split(intPart, thou);
			// The first group takes one to three digits and every later group exactly three:
			// "1,234,567" passes, while "12,34" and "1,,234" fail.
			if (groups[0].length() < 1 || groups[0].length() > 3 || !allDigits(groups[0])) {
				return null;
			}
			StringBuilder sb = new StringBuilder(groups[0]);
			for (int i = 1; i < groups.length; i++) {
				if (groups[i].length() != 3 || !allDigits(groups[i])) {
					return null;
				}
				sb.append(groups[i]);
			}
			intPart = sb.toString();
			grouped = true;
		} else if (!allDigits(intPart)) {
			return null;
		}
		if (intPart.length() + frac.length() == 0) {
			return null;
		}
		// The text is rebuilt with '.' and 'E' so that Double.parseDouble reads it whatever the
		// locale: "1.234,5" with ',' decimals becomes "1234.5".
		String num = (intPart.length() == 0 ? "0" : intPart) + (frac.length() > 0 ? "." + frac : "")
				+ (exp != null ? "E" + exp : "");
		double v;
		try {
			v = Double.parseDouble(num);
		} catch (NumberFormatException ex) {
			return null;
		}
		// An overflowing exponent, as in "1E400", gives infinity, and the text is then rejected.
		if (Double.isInfinite(v)) {
			return null;
		}
		if (neg) {
			v = -v;
		}
		// Percent outranks exponent, then currency, then grouping: "12.5%" gives 0.125 with format
		// 10, and "$1,234.50" gives format 7.
		boolean decimals = frac.length() > 0;
		int format = 0;
		if (percent) {
			v = v / 100;
			format = decimals ? 10 : 9;
		} else if (exp != null) {
			format = 11;
		} else if (currency) {
			format = decimals ? 7 : 5;
		} else if (grouped) {
			format = decimals ? 4 : 3;
		}
		return new ParseResult(v, format);
	}

	private static int indexOfExponent(String s) {
		for (int i = 1; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == 'E' || c == 'e') {
				return i;
			}
		}
		return -1;
	}

	private static boolean allDigits(String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Empty pieces are kept, so doubled, leading or trailing separators give empty groups that
	 * fail the three-digit check.
	 */
	private static String[] split(String s, char c) {
		List<String> out = new ArrayList<String>();
		int start = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == c) {
				out.add(s.substring(start, i));
				start = i + 1;
			}
		}
		out.add(s.substring(start));
		return out.toArray(new String[out.size()]);
	}

	private static ParseResult parseFraction(String s) {
		Matcher m = FRACTION.matcher(s);
		if (!m.matches()) {
			return null;
		}
		try {
			double whole = Double.parseDouble(m.group(2));
			double num = Double.parseDouble(m.group(3));
			double den = Double.parseDouble(m.group(4));
			// A zero denominator and an improper fraction such as "1 3/2" are rejected.
			if (den == 0 || num >= den) {
				return null;
			}
			double v = whole + num / den;
			if (m.group(1).equals("-")) {
				v = -v;
			}
			// "1 11/16" gives 1.6875; a denominator of two or more digits selects format 13.
			return new ParseResult(v, m.group(4).length() > 1 ? 13 : 12);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- dates and times

	/** Date and/or time; null if the text is neither. */
	static ParseResult parseDateTime(String s, boolean date1904, int order, boolean dotDates) {
		String datePart = s;
		double time = 0;
		int timeFormat = -1;
		boolean bigHours = false;

		Matcher m = MIN_SEC.matcher(s);
		// Only the first MIN_SEC match is tested, and it must end the text and either start it or
		// follow whitespace.
		if (m.find() && m.end() == s.length() && (m.start() == 0 || Character.isWhitespace(s.charAt(m.start() - 1)))) {
			int min = Integer.parseInt(m.group(1));
			int sec = Integer.parseInt(m.group(2));
			if (sec > 59) {
				return null;
			}
			double fracSec = Double.parseDouble("0." + m.group(3));
			// "30:15.5" gives (1800 + 15 + 0.5) / 86400; minutes have no upper limit.
			time = (min * 60 + sec + fracSec) / 86400.0;
			timeFormat = 47;
			datePart = s.substring(0, m.start()).trim();
		} else {
			m = TIME.matcher(s);
			int found = -1;
			// Matches are tried from the left until one ends the text, so in "3/1/2026 15:30" the
			// time "15:30" is the one found.
			while (m.find()) {
				if (m.end() == s.length() && (m.start() == 0 || Character.isWhitespace(s.charAt(m.start() - 1)))) {
					found = m.start();
					break;
				}
			}
			if (found >= 0) {
				int h = Integer.parseInt(m.group(1));
				int min = Integer.parseInt(m.group(2));
				int sec = m.group(3) != null ? Integer.parseInt(m.group(3)) : 0;
				double fracSec = m.group(4) != null ? Double.parseDouble("0." + m.group(4)) : 0;
				String ampm = m.group(5);
				if (min > 59 || sec > 59) {
					return null;
				}
				if (ampm != null) {
					// With am/pm the hour must be at most 12, so "13:00 PM" is rejected.
					if (h > 12) {
						return null;
					}
					h = ampmHour(h, ampm);
					timeFormat = m.group(3) != null ? 19 : 18;
				} else {
					timeFormat = m.group(3) != null ? 21 : 20;
					// Without am/pm, hours above 23 are an elapsed time: "25:30" gives 25.5 / 24 =
					// 1.0625 with format 46, allowed only with no date in front.
					bigHours = h > 23;
				}
				// "3:30 PM" gives (15 * 3600 + 1800) / 86400 = 0.6458..., with format 18.
				time = (h * 3600 + min * 60 + sec + fracSec) / 86400.0;
				datePart = s.substring(0, found).trim();
			} else {
				m = HOUR_AMPM.matcher(s);
				while (m.find()) {
					if (m.end() == s.length() && (m.start() == 0 || Character.isWhitespace(s.charAt(m.start() - 1)))) {
						found = m.start();
						break;
					}
				}
				if (found >= 0) {
					int h = Integer.parseInt(m.group(1));
					if (h > 12) {
						return null;
					}
					// "3 PM" gives 15 / 24 = 0.625.
					time = ampmHour(h, m.group(2)) * 3600 / 86400.0;
					timeFormat = 18;
					datePart = s.substring(0, found).trim();
				}
			}
		}
		// A time with nothing before it is returned on its own.
		if (datePart.length() == 0) {
			if (timeFormat < 0) {
				return null;
			}
			return new ParseResult(time, bigHours ? 46 : timeFormat);
		}
		if (bigHours) {
			return null;
		}
		ParseResult date = parseDate(datePart, date1904, order, dotDates);
		if (date == null) {
			return null;
		}
		if (timeFormat < 0) {
			return date;
		}
		// A date plus any time, including a minutes:seconds time, ends up with format 22.
		date.value += time;
		date.format = 22;
		return date;
	}

	private static int ampmHour(int h, String ampm) {
		boolean pm = Character.toLowerCase(ampm.charAt(0)) == 'p';
		// 12 AM is hour 0, 12 PM stays 12, and 1 to 11 PM add 12.
		if (h == 12) {
			return pm ? 12 : 0;
		}
		return pm ? h + 12 : h;
	}

	/**
	 * A date without time; null if not a date. All-number dates take '/' and '-', and '.' only
	 * when dotDates is true (the decimal separator is not '.').
	 */
	static ParseResult parseDate(String s, boolean date1904, int order, boolean dotDates) {
		// Runs of whitespace, '/', '-', '.' and ',' separate the pieces; the empty piece a leading
		// separator leaves is dropped.
		String[] raw = s.split("[\\s/\\-.,]+");
		List<String> parts = new ArrayList<String>();
		for (int i = 0; i < raw.length; i++) {
			if (raw[i].length() > 0) {
				parts.add(raw[i]);
			}
		}
		// A leading weekday name is skipped.
		if (!parts.isEmpty() && weekday(parts.get(0)) >= 0) {
			parts.remove(0);
		}
		if (parts.size() < 2 || parts.size() > 3) {
			return null;
		}
		int monthIndex = -1;
		// At most one piece may be a non-number, and it must be a month name; numeric pieces may
		// have up to four digits.
		for (int i = 0; i < parts.size(); i++) {
			String p = parts.get(i);
			if (!allDigits(p)) {
				if (monthIndex >= 0 || month(p) < 0) {
					return null;
				}
				monthIndex = i;
			} else if (p.length() > 4) {
				return null;
			}
		}
		// All-number dates reject commas, and dots too unless dotDates is set, so "1,2" is not a
		// date.
		if (monthIndex < 0 && (s.indexOf(',') >= 0 || (!dotDates && s.indexOf('.') >= 0))) {
			return null;
		}
		int year;
		int month;
		int day;
		int format;
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		if (monthIndex >= 0) {
			month = month(parts.get(monthIndex)) + 1;
			List<String> nums = new ArrayList<String>(parts);
			nums.remove(monthIndex);
			if (nums.size() == 2) {
				String a = nums.get(0);
				String b = nums.get(1);
				// "1-Mar-26" gives day 1 of 2026; "2026 Mar 1" takes its first number as the year,
				// since it has more than two digits.
				if (monthIndex == 2 || a.length() > 2) {
					year = year(a);
					day = Integer.parseInt(b);
				} else {
					day = Integer.parseInt(a);
					year = year(b);
				}
				format = 15;
			} else {
				String a = nums.get(0);
				int n = Integer.parseInt(a);
				// A single number is the day when it fits the month in the current year, else a
				// year: "Mar-26" is 26 March of this year (16), while "Mar 45" is 1 March 1945
				// (17).
				if (a.length() <= 2 && n >= 1 && n <= NumberFormatUtil.daysInMonth(thisYear, month, date1904)) {
					day = n;
					year = thisYear;
					format = 16;
				} else {
					day = 1;
					year = year(a);
					format = 17;
				}
			}
		} else if (parts.size() == 3) {
			String a = parts.get(0);
			String b = parts.get(1);
			String c = parts.get(2);
			// A first piece of more than two digits is always the year, so "2026/3/1" reads
			// year-month-day whatever the date order.
			if (a.length() > 2 || order == DateSettings.ORDER_YMD) {
				year = year(a);
				month = Integer.parseInt(b);
				day = Integer.parseInt(c);
			} else if (order == DateSettings.ORDER_DMY) {
				day = Integer.parseInt(a);
				month = Integer.parseInt(b);
				year = year(c);
			} else {
				month = Integer.parseInt(a);
				day = Integer.parseInt(b);
				year = year(c);
			}
			format = 14;
		} else {
			String a = parts.get(0);
			String b = parts.get(1);
			int x = Integer.parseInt(a);
			int y = Integer.parseInt(b);
			if (a.length() > 2) {
				year = year(a);
				month = y;
				day = 1;
				format = 17;
			} else {
				int mm = order == DateSettings.ORDER_DMY ? y : x;
				int dd = order == DateSettings.ORDER_DMY ? x : y;
				String dText = order == DateSettings.ORDER_DMY ? a : b;
				// Month and day are taken in the locale's order and the day must have at most two
				// digits. Otherwise, if the first number is a month, the pair is month/year:
				// "3/2026" and "3/45" give 1 March of 2026 and 1945.
				if (mm >= 1 && mm <= 12 && dText.length() <= 2 && dd >= 1
						&& dd <= NumberFormatUtil.daysInMonth(thisYear, mm, date1904)) {
					month = mm;
					day = dd;
					year = thisYear;
					format = 16;
				} else if (x >= 1 && x <= 12) {
					month = x;
					day = 1;
					year = year(b);
					format = 17;
				} else {
					return null;
				}
			}
		}
		// year gives -1 for three- or four-digit years outside 1900..9999, and numeric months or
		// days can be out of range, so the date is checked here.
		if (year < 0 || month < 1 || month > 12 || day < 1 || day > NumberFormatUtil.daysInMonth(year, month, date1904)) {
			return null;
		}
		try {
			// dateToSerial can still fail when the date comes before the system's start, such as
			// 1900-01-01 in the 1904 system; the text is then not a date.
			return new ParseResult(NumberFormatUtil.dateToSerial(date1904, year, month, day), format);
		} catch (SerialNumberException e) {
			return null;
		}
	}

	/** Two-digit years: 0-29 are 2000-2029, 30-99 are 1930-1999. Others must be 1900-9999. */
	private static int year(String s) {
		int y = Integer.parseInt(s);
		if (s.length() <= 2) {
			// "26" gives 2026, "30" gives 1930 and "5" gives 2005.
			return y < 30 ? 2000 + y : 1900 + y;
		}
		return y >= 1900 && y <= 9999 ? y : -1;
	}

	/** 0-based month of a month name or abbreviation, or -1. */
	static int month(String word) {
		String w = word.toLowerCase(Locale.getDefault());
		if (w.endsWith(".")) {
			w = w.substring(0, w.length() - 1);
		}
		for (int i = 0; i < 12; i++) {
			// Any three-letter prefix of an English name matches, plus "sept" for September; a
			// trailing dot is dropped first.
			if (w.equals(EN_MONTHS[i]) || (w.length() == 3 && EN_MONTHS[i].startsWith(w))
					|| (w.equals("sept") && i == 8)) {
				return i;
			}
		}
		DateFormatSymbols dfs = DateFormatSymbols.getInstance(Locale.getDefault());
		String[] full = dfs.getMonths();
		String[] shrt = dfs.getShortMonths();
		for (int i = 0; i < 12; i++) {
			if (w.equalsIgnoreCase(full[i]) || w.equalsIgnoreCase(stripDot(shrt[i]))) {
				return i;
			}
		}
		return -1;
	}

	private static int weekday(String word) {
		String w = word.toLowerCase(Locale.getDefault());
		if (w.endsWith(".")) {
			w = w.substring(0, w.length() - 1);
		}
		for (int i = 0; i < 7; i++) {
			if (w.equals(EN_DAYS[i]) || (w.length() == 3 && EN_DAYS[i].startsWith(w))) {
				return i;
			}
		}
		DateFormatSymbols dfs = DateFormatSymbols.getInstance(Locale.getDefault());
		String[] full = dfs.getWeekdays();
		String[] shrt = dfs.getShortWeekdays();
		// In DateFormatSymbols the weekday arrays start at index 1 for Sunday, so i - 1 gives 0
		// for Sunday.
		for (int i = 1; i < full.length; i++) {
			if (w.equalsIgnoreCase(full[i]) || w.equalsIgnoreCase(stripDot(shrt[i]))) {
				return i - 1;
			}
		}
		return -1;
	}

	private static String stripDot(String s) {
		return s.endsWith(".") ? s.substring(0, s.length() - 1) : s;
	}
}
