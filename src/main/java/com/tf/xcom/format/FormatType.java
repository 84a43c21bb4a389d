package com.tf.xcom.format;

import java.awt.Color;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A number format code (General, 0.00, #,##0, 0%, 0.00E+00, # ?/?, currency, m/d/yyyy,
 * h:mm AM/PM, [h]:mm:ss, @, with up to four ';' sections, [Red]-style colours and [>100]-style
 * conditions) and the text it gives for values. The code is kept in standard form: '.' is the
 * decimal point and ',' the thousands separator; the localized form uses the current
 * {@link LocaleSymbols}, which are also the separators of the formatted text.
 * <p>
 * Each format has a type (see the constants): the static is...(int) predicates classify a type
 * as returned by getType(), getFormatType(), getCode() and getCategory().
 */
public class FormatType implements FormatCode, TFCellFormat, Cloneable {

	public static final int GENERAL = 0;
	public static final int NUMBER = 1;
	public static final int CURRENCY = 2;
	public static final int ACCOUNTING = 3;
	public static final int DATETIME = 4;
	public static final int DATE = 5;
	public static final int TIME = 6;
	public static final int PERCENT = 7;
	public static final int FRACTION = 8;
	public static final int SCIENTIFIC = 9;
	public static final int TEXT = 10;
	public static final int LOGICAL = 11;
	public static final int CUSTOM = 12;

	private static final MathContext DIGITS15 = new MathContext(15, RoundingMode.HALF_EVEN);

	private String pattern = "General";
	private int type = GENERAL;
	private Section[] sections;
	private Section[] numberSections;

	public FormatType() {
		sections = new Section[0];
		numberSections = sections;
	}

	public FormatType(String pattern) throws FormatException {
		this();
		setPattern(pattern, true);
	}

	// ================================================================ pattern

	/**
	 * Sets the format code. With standard true the code uses '.' and ','; otherwise it uses the
	 * locale's decimal and thousands separators.
	 */
	public void setPattern(String code, boolean standard) throws FormatException {
		if (code == null) {
			throw new FormatException("no format code");
		}
		String std = standard ? code : convert(code, new LocaleSymbols(), false);
		if (std.trim().length() == 0) {
			std = "General";
		}
		List<String> parts = splitSections(std);
		if (parts.size() > 4) {
			throw new FormatException("too many sections: " + code);
		}
		Section[] secs = new Section[parts.size()];
		for (int i = 0; i < secs.length; i++) {
			secs[i] = parseSection(parts.get(i));
		}
		List<Section> nums = new ArrayList<Section>();
		for (int i = 0; i < secs.length && nums.size() < 3; i++) {
			if (i == 3 || secs[i].isTextOnly()) {
				continue;
			}
			nums.add(secs[i]);
		}
		this.pattern = std;
		this.sections = secs;
		this.numberSections = nums.toArray(new Section[nums.size()]);
		this.type = classify();
	}

	/** Same as {@link #setPattern(String, boolean)}. */
	public void applyPattern(String code, boolean standard) throws FormatException {
		setPattern(code, standard);
	}

	/** The format code: standard form when standard is true, otherwise localized. */
	public String toPattern(boolean standard) {
		return standard ? pattern : convert(pattern, new LocaleSymbols(), true);
	}

	/** Same as {@link #toPattern(boolean)}. */
	public String getFormatString(boolean standard) {
		return toPattern(standard);
	}

	public String toString() {
		return pattern;
	}

	public boolean equals(Object o) {
		return o instanceof FormatType && ((FormatType) o).pattern.equals(pattern);
	}

	public int hashCode() {
		return pattern.hashCode();
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	// ================================================================ type

	public int getType() {
		return type;
	}

	public int getFormatType() {
		return type;
	}

	public int getCode() {
		return type;
	}

	public int getCategory() {
		return type;
	}

	public boolean isGeneral() {
		return type == GENERAL && sections.length <= 1
				&& (sections.length == 0 || sections[0].onlyGeneral());
	}

	public boolean isPercentFormat() {
		return type == PERCENT;
	}

	/** True for date, time and date-time formats. */
	public boolean isDateFormat() {
		return isDate(type);
	}

	public boolean isDate() {
		return isDate(type);
	}

	public boolean isLabelFormat() {
		return isLabelFormat(type);
	}

	/** The text format (@): the cell takes typed entries as text. */
	public boolean isTextFormat() {
		return isText(type);
	}

	/** Text format (@): typed entries are kept as text. */
	public static boolean isText(int type) {
		return type == TEXT;
	}

	/**
	 * Types whose cells take typed numbers as they are, keeping their format. General is not one:
	 * its cells let the typed text choose the format (1.5E3 scientific, 1,234 grouped).
	 */
	public static boolean isNumber(int type) {
		switch (type) {
		case NUMBER:
		case CURRENCY:
		case ACCOUNTING:
		case PERCENT:
		case FRACTION:
		case SCIENTIFIC:
		case CUSTOM:
			return true;
		default:
			return false;
		}
	}

	/** General and plain number formats, which show a typed number without scaling. */
	public static boolean isPlainNumber(int type) {
		return type == GENERAL || type == NUMBER;
	}

	public static boolean isPercent(int type) {
		return type == PERCENT;
	}

	/** Date, time and date-time types. */
	public static boolean isDate(int type) {
		return type == DATE || type == TIME || type == DATETIME;
	}

	/** Date without time. */
	public static boolean isDateFormat(int type) {
		return type == DATE;
	}

	/** Time without date. */
	public static boolean isTimeFormat(int type) {
		return type == TIME;
	}

	public static boolean isDateTimeFormat(int type) {
		return type == DATETIME;
	}

	public static boolean isDateOrTimeFormat(int type) {
		return isDate(type);
	}

	/** Types whose values are serial numbers (dates and times), shown through formatDate/Time. */
	public static boolean isNumericFormat(int type) {
		return isDate(type);
	}

	/** Text and logical (TRUE/FALSE) formats. */
	public static boolean isTextFormat(int type) {
		return type == TEXT || type == LOGICAL;
	}

	public static boolean isLogicalFormat(int type) {
		return type == LOGICAL;
	}

	/** Formats whose cells count as labels: the text format. */
	public static boolean isLabelFormat(int type) {
		return type == TEXT;
	}

	/** True for any known format type. */
	public static boolean isNumberFormat(int type) {
		return type >= GENERAL && type <= CUSTOM;
	}

	/** Date and date-time categories. */
	public static boolean isDateCategory(int category) {
		return category == DATE || category == DATETIME;
	}

	public static boolean isTimeCategory(int category) {
		return category == TIME;
	}

	private int classify() {
		if (sections.length == 0) {
			return GENERAL;
		}
		Section s = sections[0];
		if (s.date) {
			if (s.hasDate && s.hasTime) {
				return DATETIME;
			}
			return s.hasDate ? DATE : TIME;
		}
		if (s.isTextOnly()) {
			return TEXT;
		}
		if (!s.digits && !s.general) {
			boolean logical = false;
			for (int i = 0; i < sections.length; i++) {
				String lit = sections[i].literalText().trim();
				if (lit.equalsIgnoreCase("TRUE") || lit.equalsIgnoreCase("FALSE")) {
					logical = true;
				}
			}
			return logical ? LOGICAL : CUSTOM;
		}
		if (s.exp) {
			return SCIENTIFIC;
		}
		if (s.percent > 0) {
			return PERCENT;
		}
		if (s.fraction) {
			return FRACTION;
		}
		if (s.currency) {
			return s.fill ? ACCOUNTING : CURRENCY;
		}
		if (!s.digits) {
			return GENERAL;
		}
		return NUMBER;
	}

	// ================================================================ formatting

	/** The text of a value: numbers through the number sections, text through the text section. */
	public char[] format(Object value, boolean date1904) {
		if (value instanceof Number) {
			return format(((Number) value).doubleValue(), date1904);
		} else if (value instanceof String) {
			return formatString((String) value);
		} else if (value instanceof Boolean) {
			return (((Boolean) value).booleanValue() ? "TRUE" : "FALSE").toCharArray();
		} else if (value == null) {
			return new char[0];
		}
		return formatString(value.toString());
	}

	public char[] format(double value, boolean date1904) {
		return formatValue(value, date1904).toCharArray();
	}

	/** The text a string gets: the text section with @ replaced, or the string itself. */
	public char[] formatString(String text) {
		Section sec = null;
		if (sections.length == 4) {
			sec = sections[3];
		} else {
			for (int i = 0; i < sections.length; i++) {
				if (sections[i].isTextOnly()) {
					sec = sections[i];
					break;
				}
			}
		}
		if (sec == null) {
			return text.toCharArray();
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < sec.tokens.size(); i++) {
			Token t = sec.tokens.get(i);
			if (t.kind == T_AT) {
				sb.append(text);
			} else if (t.kind == T_LIT) {
				sb.append(t.text);
			} else if (t.kind == T_SKIP) {
				sb.append(' ');
			}
		}
		return sb.toString().toCharArray();
	}

	/** The colour the value is shown in, from a [Red]-style part of its section, or null. */
	public Color getColor(double value) {
		Section sec = pick(value, new boolean[1]);
		return sec == null ? null : colorOf(sec.color);
	}

	private Section pick(double v, boolean[] minus) {
		Section[] ns = numberSections;
		minus[0] = false;
		if (ns.length == 0) {
			minus[0] = v < 0;
			return null;
		}
		boolean conditional = ns[0].condOp != 0 || (ns.length > 1 && ns[1].condOp != 0);
		Section sec;
		if (conditional) {
			if (ns[0].condOp != 0 && ns[0].matches(v)) {
				sec = ns[0];
			} else if (ns.length > 1 && ns[1].condOp != 0 && ns[1].matches(v)) {
				sec = ns[1];
			} else if (ns.length > 2) {
				sec = ns[2];
			} else if (ns.length > 1 && ns[1].condOp == 0) {
				sec = ns[1];
			} else {
				sec = null;
			}
			minus[0] = v < 0 && (sec == null || !sec.impliesNegative());
			return sec;
		}
		if (ns.length == 1 || v > 0 || (v == 0 && ns.length < 3)) {
			minus[0] = v < 0;
			return ns[0];
		}
		if (v < 0) {
			return ns[1];
		}
		return ns[2];
	}

	String formatValue(double v, boolean date1904) {
		if (Double.isNaN(v) || Double.isInfinite(v)) {
			return "#NUM!";
		}
		char dec = new LocaleSymbols().getDecimalSeparator();
		boolean[] minus = new boolean[1];
		Section sec = pick(v, minus);
		if (sec == null) {
			return generalText(v, dec);
		}
		String body;
		if (sec.date) {
			double d = minus[0] ? v : Math.abs(v);
			if (!NumberFormatUtil.isValidSerial(date1904, d)) {
				return "###########";
			}
			return formatDateSection(sec, d, date1904, dec);
		}
		body = formatNumberSection(sec, Math.abs(v), dec);
		if (minus[0] && hasNonZeroDigit(body)) {
			body = "-" + body;
		}
		return body;
	}

	private static boolean hasNonZeroDigit(String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >= '1' && c <= '9') {
				return true;
			}
		}
		return false;
	}

	private static BigDecimal big(double v) {
		if (v == 0) {
			return BigDecimal.ZERO;
		}
		return new BigDecimal(Double.toString(v)).round(DIGITS15);
	}

	// ---------------------------------------------------------------- numbers

	private String formatNumberSection(Section sec, double a, char dec) {
		double v = a;
		for (int i = 0; i < sec.percent; i++) {
			v *= 100;
		}
		for (int i = 0; i < sec.scale; i++) {
			v /= 1000;
		}
		char thousands = new LocaleSymbols().getThousandSeparator();
		if (!sec.digits) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < sec.tokens.size(); i++) {
				Token t = sec.tokens.get(i);
				switch (t.kind) {
				case T_LIT:
					sb.append(t.text);
					break;
				case T_SKIP:
					sb.append(' ');
					break;
				case T_GENERAL:
					sb.append(generalText(v, dec));
					break;
				case T_PERCENT:
					sb.append('%');
					break;
				default:
					break;
				}
			}
			return sb.toString();
		}
		if (sec.fraction) {
			return formatFraction(sec, v, dec, thousands);
		}

		// Split the digit placeholders into integer, decimal and exponent zones.
		List<Character> ip = new ArrayList<Character>();
		List<Character> fp = new ArrayList<Character>();
		List<Character> ep = new ArrayList<Character>();
		int zone = 0;
		for (int i = 0; i < sec.tokens.size(); i++) {
			Token t = sec.tokens.get(i);
			if (t.kind == T_POINT && zone == 0) {
				zone = 1;
			} else if (t.kind == T_EXP) {
				zone = 2;
			} else if (t.kind == T_DIGIT) {
				(zone == 0 ? ip : zone == 1 ? fp : ep).add(Character.valueOf(t.ch));
			}
		}
		int decimals = fp.size();
		BigDecimal b = big(v);
		int exponent = 0;
		if (sec.exp) {
			if (b.signum() != 0) {
				int e = b.precision() - b.scale() - 1;
				int n = Math.max(ip.size(), 1);
				boolean eng = ip.size() > 1 && ip.contains(Character.valueOf('#'));
				exponent = eng ? Math.floorDiv(e, n) * n : e - (n - 1);
				BigDecimal m = b.movePointLeft(exponent).setScale(decimals, RoundingMode.HALF_UP);
				if (m.compareTo(BigDecimal.TEN.pow(n)) >= 0) {
					exponent += eng ? n : 1;
				}
				b = b.movePointLeft(exponent);
			}
		}
		b = b.setScale(decimals, RoundingMode.HALF_UP);
		String plain = b.abs().toPlainString();
		int dot = plain.indexOf('.');
		String intS = dot < 0 ? plain : plain.substring(0, dot);
		String fracS = dot < 0 ? "" : plain.substring(dot + 1);
		if (intS.equals("0")) {
			intS = "";
		}
		String[] intOut = distribute(ip, intS);
		if (sec.grouping && intOut.length > 0) {
			StringBuilder all = new StringBuilder();
			for (int i = 0; i < intOut.length; i++) {
				all.append(intOut[i]);
				intOut[i] = "";
			}
			intOut[0] = group(all.toString(), thousands);
		}
		String[] fracOut = new String[fp.size()];
		for (int i = 0; i < fracOut.length; i++) {
			fracOut[i] = String.valueOf(fracS.charAt(i));
		}
		for (int i = fracOut.length - 1; i >= 0; i--) {
			if (!fracOut[i].equals("0")) {
				break;
			}
			char p = fp.get(i).charValue();
			if (p == '#') {
				fracOut[i] = "";
			} else if (p == '?') {
				fracOut[i] = " ";
			} else {
				break;
			}
		}
		String[] expOut = distribute(ep, String.valueOf(Math.abs(exponent)));

		StringBuilder sb = new StringBuilder();
		int ii = 0, fi = 0, ei = 0;
		zone = 0;
		boolean intWritten = false;
		for (int i = 0; i < sec.tokens.size(); i++) {
			Token t = sec.tokens.get(i);
			switch (t.kind) {
			case T_DIGIT:
				if (zone == 0) {
					sb.append(intOut[ii++]);
					intWritten = true;
				} else if (zone == 1) {
					sb.append(fracOut[fi++]);
				} else {
					sb.append(expOut[ei++]);
				}
				break;
			case T_POINT:
				if (zone == 0) {
					if (!intWritten && ip.isEmpty()) {
						sb.append(intS);
						intWritten = true;
					}
					zone = 1;
					sb.append(dec);
				} else {
					sb.append('.');
				}
				break;
			case T_EXP:
				zone = 2;
				sb.append(t.text.charAt(0));
				if (exponent < 0) {
					sb.append('-');
				} else if (t.text.charAt(1) == '+') {
					sb.append('+');
				}
				break;
			case T_LIT:
				sb.append(t.text);
				break;
			case T_SKIP:
				sb.append(' ');
				break;
			case T_PERCENT:
				sb.append('%');
				break;
			case T_GENERAL:
				sb.append(generalText(v, dec));
				break;
			default:
				break;
			}
		}
		return sb.toString();
	}

	/**
	 * Places the digits of d on the placeholders, right-aligned; the leftmost placeholder takes
	 * any extra leading digits. Missing digits become '0' for 0, ' ' for ? and nothing for #.
	 */
	private static String[] distribute(List<Character> ph, String d) {
		int n = ph.size();
		String[] out = new String[n];
		for (int j = n - 1; j >= 0; j--) {
			int pos = d.length() - (n - j);
			String s;
			if (j == 0) {
				s = pos >= 0 ? d.substring(0, pos + 1) : "";
			} else {
				s = pos >= 0 ? String.valueOf(d.charAt(pos)) : "";
			}
			if (s.length() == 0) {
				char p = ph.get(j).charValue();
				s = p == '0' ? "0" : p == '?' ? " " : "";
			}
			out[j] = s;
		}
		return out;
	}

	private static String group(String s, char sep) {
		StringBuilder out = new StringBuilder();
		int count = 0;
		for (int i = s.length() - 1; i >= 0; i--) {
			char c = s.charAt(i);
			if (c >= '0' && c <= '9') {
				if (count > 0 && count % 3 == 0) {
					out.append(sep);
				}
				count++;
			}
			out.append(c);
		}
		return out.reverse().toString();
	}

	private String formatFraction(Section sec, double v, char dec, char thousands) {
		List<Token> tk = sec.tokens;
		int slash = -1;
		for (int i = 0; i < tk.size(); i++) {
			if (tk.get(i).kind == T_SLASH) {
				slash = i;
				break;
			}
		}
		int numStart = slash;
		while (numStart > 0 && tk.get(numStart - 1).kind == T_DIGIT) {
			numStart--;
		}
		int denEnd = slash + 1;
		while (denEnd < tk.size() && tk.get(denEnd).kind == T_DIGIT) {
			denEnd++;
		}
		List<Character> ip = new ArrayList<Character>();
		List<Character> np = new ArrayList<Character>();
		List<Character> dp = new ArrayList<Character>();
		for (int i = 0; i < tk.size(); i++) {
			Token t = tk.get(i);
			if (t.kind == T_DIGIT) {
				(i < numStart ? ip : i < slash ? np : dp).add(Character.valueOf(t.ch));
			}
		}
		boolean intPart = !ip.isEmpty();
		long whole = intPart ? (long) Math.floor(v) : 0;
		double f = v - whole;
		int fixed = tk.get(slash).count;
		long num;
		long den;
		if (fixed > 0) {
			den = fixed;
			num = Math.round(f * den);
		} else {
			int maxDen = 1;
			for (int i = 0; i < Math.max(1, Math.min(dp.size(), 5)); i++) {
				maxDen *= 10;
			}
			maxDen--;
			long bestNum = Math.round(f);
			long bestDen = 1;
			double bestErr = Math.abs(f - bestNum);
			for (int d = 2; d <= maxDen && bestErr > 0; d++) {
				long n = Math.round(f * d);
				double err = Math.abs(f - (double) n / d);
				if (err < bestErr - 1e-12) {
					bestErr = err;
					bestNum = n;
					bestDen = d;
				}
			}
			num = bestNum;
			den = bestDen;
		}
		if (intPart && num >= den && den > 0) {
			whole += num / den;
			num = num % den;
		}
		boolean blankFraction = intPart && num == 0;
		String intS = whole == 0 ? (blankFraction ? "0" : "") : String.valueOf(whole);
		String[] intOut = distribute(ip, intS);
		if (sec.grouping && intOut.length > 0) {
			StringBuilder all = new StringBuilder();
			for (int i = 0; i < intOut.length; i++) {
				all.append(intOut[i]);
				intOut[i] = "";
			}
			intOut[0] = group(all.toString(), thousands);
		}
		String[] numOut = distribute(np, String.valueOf(num));
		String denS = String.valueOf(den);
		StringBuilder sb = new StringBuilder();
		StringBuilder frac = new StringBuilder();
		int ii = 0, ni = 0, di = 0;
		for (int i = 0; i < tk.size(); i++) {
			Token t = tk.get(i);
			StringBuilder target = (i >= numStart && i < denEnd) ? frac : sb;
			if (i == denEnd && frac.length() > 0) {
				flushFraction(sb, frac, blankFraction);
			}
			switch (t.kind) {
			case T_DIGIT:
				if (i < numStart) {
					target.append(intOut[ii++]);
				} else if (i < slash) {
					target.append(numOut[ni++]);
				} else {
					if (di == 0) {
						target.append(denS);
					} else if (di >= denS.length()) {
						target.append(t.ch == '?' ? " " : t.ch == '0' ? "0" : "");
					}
					di++;
				}
				break;
			case T_SLASH:
				target.append('/');
				if (fixed > 0) {
					target.append(fixed);
				}
				break;
			case T_LIT:
				target.append(t.text);
				break;
			case T_SKIP:
				target.append(' ');
				break;
			case T_POINT:
				target.append(dec);
				break;
			case T_PERCENT:
				target.append('%');
				break;
			default:
				break;
			}
		}
		if (frac.length() > 0) {
			flushFraction(sb, frac, blankFraction);
		}
		return sb.toString();
	}

	private static void flushFraction(StringBuilder sb, StringBuilder frac, boolean blank) {
		if (blank) {
			for (int i = 0; i < frac.length(); i++) {
				sb.append(' ');
			}
		} else {
			sb.append(frac);
		}
		frac.setLength(0);
	}

	/**
	 * General: up to 11 characters; numbers from 1E+11 up, and small numbers that would lose
	 * digits, in scientific form with six significant digits.
	 */
	static String generalText(double v, char dec) {
		if (v == 0) {
			return "0";
		}
		if (Double.isNaN(v) || Double.isInfinite(v)) {
			return "#NUM!";
		}
		double a = Math.abs(v);
		String sign = v < 0 ? "-" : "";
		BigDecimal b = big(a);
		if (a < 1e11) {
			int e = b.precision() - b.scale() - 1;
			int intDigits = e >= 0 ? e + 1 : 1;
			int decimals = Math.max(0, 10 - intDigits);
			BigDecimal r = b.setScale(decimals, RoundingMode.HALF_UP).stripTrailingZeros();
			boolean loses = r.compareTo(b) != 0;
			if (r.signum() != 0 && !(loses && a < 1e-4)) {
				String s = r.toPlainString();
				return sign + s.replace('.', dec);
			}
		}
		return sign + scientific(b, 5, dec);
	}

	/** d.ddddE+xx with at most maxDecimals decimals, trailing zeros dropped. */
	private static String scientific(BigDecimal b, int maxDecimals, char dec) {
		int e = b.precision() - b.scale() - 1;
		BigDecimal m = b.movePointLeft(e).setScale(maxDecimals, RoundingMode.HALF_UP);
		if (m.compareTo(BigDecimal.TEN) >= 0) {
			e++;
			m = b.movePointLeft(e).setScale(maxDecimals, RoundingMode.HALF_UP);
		}
		m = m.stripTrailingZeros();
		String ms = m.toPlainString().replace('.', dec);
		int ae = Math.abs(e);
		return ms + "E" + (e < 0 ? "-" : "+") + (ae < 10 ? "0" : "") + ae;
	}

	// ---------------------------------------------------------------- dates and times

	private String formatDateSection(Section sec, double v, boolean date1904, char dec) {
		int subDigits = 0;
		for (int i = 0; i < sec.tokens.size(); i++) {
			Token t = sec.tokens.get(i);
			if (t.kind == T_SUBSEC) {
				subDigits = Math.max(subDigits, Math.min(3, t.count));
			}
		}
		long unit = subDigits == 0 ? 1000 : subDigits == 1 ? 100 : subDigits == 2 ? 10 : 1;
		long total = Math.round(v * NumberFormatUtil.MS_PER_DAY);
		total = Math.round(total / (double) unit) * unit;
		long day = Math.floorDiv(total, NumberFormatUtil.MS_PER_DAY);
		long ms = Math.floorMod(total, NumberFormatUtil.MS_PER_DAY);
		int[] ymd = NumberFormatUtil.ymd(date1904, day);
		int dow = (int) Math.floorMod(day + (date1904 ? 5 : 6), 7L);
		int hour = (int) (ms / 3600000);
		int minute = (int) ((ms / 60000) % 60);
		int second = (int) ((ms / 1000) % 60);
		int millis = (int) (ms % 1000);
		DateFormatSymbols dfs = DateFormatSymbols.getInstance(Locale.getDefault());

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < sec.tokens.size(); i++) {
			Token t = sec.tokens.get(i);
			switch (t.kind) {
			case T_YEAR:
				if (t.count <= 2) {
					sb.append(pad(Math.floorMod(ymd[0], 100), 2));
				} else {
					sb.append(pad(ymd[0], 4));
				}
				break;
			case T_MONTH:
				if (t.count == 1) {
					sb.append(ymd[1]);
				} else if (t.count == 2) {
					sb.append(pad(ymd[1], 2));
				} else {
					String name = t.count == 3 ? dfs.getShortMonths()[ymd[1] - 1] : dfs.getMonths()[ymd[1] - 1];
					sb.append(t.count == 5 && name.length() > 0 ? name.substring(0, 1) : name);
				}
				break;
			case T_DAY:
				if (t.count == 1) {
					sb.append(ymd[2]);
				} else if (t.count == 2) {
					sb.append(pad(ymd[2], 2));
				} else {
					sb.append(t.count == 3 ? dfs.getShortWeekdays()[dow + 1] : dfs.getWeekdays()[dow + 1]);
				}
				break;
			case T_HOUR: {
				int h = hour;
				if (sec.ampm) {
					h = h % 12 == 0 ? 12 : h % 12;
				}
				sb.append(t.count == 1 ? String.valueOf(h) : pad(h, 2));
				break;
			}
			case T_MINUTE:
				sb.append(t.count == 1 ? String.valueOf(minute) : pad(minute, 2));
				break;
			case T_SECOND:
				sb.append(t.count == 1 ? String.valueOf(second) : pad(second, 2));
				break;
			case T_SUBSEC: {
				String m3 = pad(millis, 3);
				sb.append(dec).append(m3.substring(0, Math.min(3, t.count)));
				for (int k = 3; k < t.count; k++) {
					sb.append('0');
				}
				break;
			}
			case T_EL_H:
				sb.append(pad(total / 3600000, t.count));
				break;
			case T_EL_M:
				sb.append(pad(total / 60000, t.count));
				break;
			case T_EL_S:
				sb.append(pad(total / 1000, t.count));
				break;
			case T_AMPM: {
				boolean pm = hour >= 12;
				String txt = t.text;
				if (txt.length() == 3) {
					char c = pm ? txt.charAt(2) : txt.charAt(0);
					sb.append(c);
				} else {
					String s = pm ? txt.substring(3, 5) : txt.substring(0, 2);
					sb.append(s);
				}
				break;
			}
			case T_LIT:
				sb.append(t.text);
				break;
			case T_SKIP:
				sb.append(' ');
				break;
			case T_GENERAL:
				sb.append(generalText(v, dec));
				break;
			default:
				break;
			}
		}
		return sb.toString();
	}

	private static String pad(long n, int width) {
		String s = String.valueOf(n);
		StringBuilder sb = new StringBuilder();
		for (int i = s.length(); i < width; i++) {
			sb.append('0');
		}
		return sb.append(s).toString();
	}

	// ================================================================ edit text

	/**
	 * Text for editing a number: up to 15 significant digits, '.' as the decimal point, no
	 * grouping; very large or small numbers in E notation. With percent the value is shown times
	 * 100 followed by '%'. The text can be read back by the formula parser.
	 */
	public static String formatNumber(double value, boolean percent) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return "#NUM!";
		}
		BigDecimal b = big(value);
		if (percent) {
			b = b.movePointRight(2).round(DIGITS15);
		}
		String s;
		if (b.signum() == 0) {
			s = "0";
		} else {
			b = b.stripTrailingZeros();
			int e = b.precision() - b.scale() - 1;
			if (e >= 21 || e <= -20) {
				BigDecimal m = b.movePointLeft(e).stripTrailingZeros();
				s = m.toPlainString() + "E" + (e < 0 ? "-" : "+") + Math.abs(e);
			} else {
				s = b.toPlainString();
			}
		}
		return percent ? s + "%" : s;
	}

	/**
	 * Edit text of a number with the locale's decimal separator; with logical true the value is
	 * shown as TRUE (non-zero) or FALSE.
	 */
	public static String toDisplayString(double value, boolean logical) {
		if (logical) {
			return value != 0 ? "TRUE" : "FALSE";
		}
		String s = formatNumber(value, false);
		char dec = new LocaleSymbols().getDecimalSeparator();
		return dec == '.' ? s : s.replace('.', dec);
	}

	/** Edit text of a date serial in the locale's date order, e.g. 3/1/2026. */
	public static String formatDate(double value, boolean date1904) {
		return editText(value, date1904, datePattern());
	}

	/** Edit text of the time of a serial, e.g. 3:30:00 PM. */
	public static String formatTime(double value, boolean date1904) {
		return editText(value, date1904, "h:mm:ss AM/PM");
	}

	/** Edit text of a date and time, e.g. 3/1/2026 3:30:00 PM. */
	public static String formatDateTime(double value, boolean date1904) {
		return editText(value, date1904, datePattern() + " h:mm:ss AM/PM");
	}

	/** Same as formatDate, with the date system as 0 (1900) or 1 (1904). */
	public static String formatDate(double value, int dateSystem) {
		return formatDate(value, dateSystem == 1);
	}

	public static String formatTime(double value, int dateSystem) {
		return formatTime(value, dateSystem == 1);
	}

	public static String formatDateTime(double value, int dateSystem) {
		return formatDateTime(value, dateSystem == 1);
	}

	private static String datePattern() {
		switch (new DateSettings().getDateOrder()) {
		case DateSettings.ORDER_DMY:
			return "d/m/yyyy";
		case DateSettings.ORDER_YMD:
			return "yyyy-mm-dd";
		default:
			return "m/d/yyyy";
		}
	}

	private static String editText(double value, boolean date1904, String code) {
		if (!NumberFormatUtil.isValidSerial(date1904, value)) {
			return toDisplayString(value, false);
		}
		try {
			FormatType ft = new FormatType();
			ft.setPattern(code, true);
			return ft.formatValue(value, date1904);
		} catch (FormatException e) {
			return toDisplayString(value, false);
		}
	}

	// ================================================================ parsing the code

	static final int T_LIT = 1;
	static final int T_DIGIT = 2;
	static final int T_POINT = 3;
	static final int T_GROUP = 4;
	static final int T_PERCENT = 5;
	static final int T_EXP = 6;
	static final int T_SLASH = 7;
	static final int T_AT = 8;
	static final int T_GENERAL = 9;
	static final int T_FILL = 10;
	static final int T_SKIP = 11;
	static final int T_YEAR = 12;
	static final int T_MONTH = 13;
	static final int T_MINUTE = 14;
	static final int T_DAY = 15;
	static final int T_HOUR = 16;
	static final int T_SECOND = 17;
	static final int T_AMPM = 18;
	static final int T_EL_H = 19;
	static final int T_EL_M = 20;
	static final int T_EL_S = 21;
	static final int T_SUBSEC = 22;
	static final int T_MORS = 23;

	static final class Token {
		int kind;
		char ch;
		int count;
		String text;

		Token(int kind) {
			this.kind = kind;
		}
	}

	static final class Section {
		final List<Token> tokens = new ArrayList<Token>();
		String color;
		int condOp;
		double condValue;
		boolean date, hasDate, hasTime, ampm;
		boolean digits, exp, fraction, grouping, general, at, currency, fill;
		int percent, scale;

		boolean isTextOnly() {
			return at && !digits && !date;
		}

		boolean onlyGeneral() {
			for (int i = 0; i < tokens.size(); i++) {
				if (tokens.get(i).kind != T_GENERAL) {
					return false;
				}
			}
			return true;
		}

		String literalText() {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < tokens.size(); i++) {
				if (tokens.get(i).kind == T_LIT) {
					sb.append(tokens.get(i).text);
				}
			}
			return sb.toString();
		}

		boolean matches(double v) {
			switch (condOp) {
			case 1:
				return v < condValue;
			case 2:
				return v <= condValue;
			case 3:
				return v > condValue;
			case 4:
				return v >= condValue;
			case 5:
				return v == condValue;
			case 6:
				return v != condValue;
			default:
				return true;
			}
		}

		boolean impliesNegative() {
			return (condOp == 1 || condOp == 2) && condValue <= 0;
		}
	}

	/** Splits on ';' outside quotes, brackets and escapes. */
	static List<String> splitSections(String code) {
		List<String> out = new ArrayList<String>();
		StringBuilder cur = new StringBuilder();
		int n = code.length();
		for (int i = 0; i < n; i++) {
			char c = code.charAt(i);
			if (c == '"') {
				int end = code.indexOf('"', i + 1);
				end = end < 0 ? n - 1 : end;
				cur.append(code, i, end + 1);
				i = end;
			} else if (c == '[') {
				int end = code.indexOf(']', i + 1);
				end = end < 0 ? n - 1 : end;
				cur.append(code, i, end + 1);
				i = end;
			} else if ((c == '\\' || c == '_' || c == '*') && i + 1 < n) {
				cur.append(c).append(code.charAt(i + 1));
				i++;
			} else if (c == ';') {
				out.add(cur.toString());
				cur.setLength(0);
			} else {
				cur.append(c);
			}
		}
		out.add(cur.toString());
		return out;
	}

	private static void lit(List<Token> t, String s) {
		if (s.length() == 0) {
			return;
		}
		if (!t.isEmpty() && t.get(t.size() - 1).kind == T_LIT) {
			Token last = t.get(t.size() - 1);
			last.text = last.text + s;
			return;
		}
		Token k = new Token(T_LIT);
		k.text = s;
		t.add(k);
	}

	private static Token add(List<Token> t, int kind, char ch) {
		Token k = new Token(kind);
		k.ch = ch;
		t.add(k);
		return k;
	}

	static Section parseSection(String s) throws FormatException {
		Section sec = new Section();
		List<Token> t = sec.tokens;
		int n = s.length();
		int i = 0;
		while (i < n) {
			char c = s.charAt(i);
			switch (c) {
			case '"': {
				int end = s.indexOf('"', i + 1);
				if (end < 0) {
					throw new FormatException("unclosed quote in " + s);
				}
				lit(t, s.substring(i + 1, end));
				i = end + 1;
				break;
			}
			case '\\':
				if (i + 1 < n) {
					lit(t, String.valueOf(s.charAt(i + 1)));
				}
				i += 2;
				break;
			case '_':
				add(t, T_SKIP, i + 1 < n ? s.charAt(i + 1) : ' ');
				i += 2;
				break;
			case '*':
				add(t, T_FILL, i + 1 < n ? s.charAt(i + 1) : ' ');
				sec.fill = true;
				i += 2;
				break;
			case '[': {
				int end = s.indexOf(']', i + 1);
				if (end < 0) {
					throw new FormatException("unclosed bracket in " + s);
				}
				bracket(sec, s.substring(i + 1, end));
				i = end + 1;
				break;
			}
			case '0':
			case '#':
			case '?':
				add(t, T_DIGIT, c);
				i++;
				break;
			case '.':
				add(t, T_POINT, c);
				i++;
				break;
			case ',':
				add(t, T_GROUP, c);
				i++;
				break;
			case '%':
				add(t, T_PERCENT, c);
				i++;
				break;
			case '@':
				add(t, T_AT, c);
				sec.at = true;
				i++;
				break;
			case '/': {
				Token k = add(t, T_SLASH, c);
				int j = i + 1;
				while (j < n && Character.isDigit(s.charAt(j))) {
					j++;
				}
				if (j > i + 1 && s.charAt(i + 1) != '0') {
					k.count = Integer.parseInt(s.substring(i + 1, Math.min(j, i + 6)));
					i = j;
				} else {
					i++;
				}
				break;
			}
			default:
				if ((c == 'E' || c == 'e') && i + 1 < n && (s.charAt(i + 1) == '+' || s.charAt(i + 1) == '-')) {
					Token k = add(t, T_EXP, c);
					k.text = s.substring(i, i + 2);
					i += 2;
				} else if (s.regionMatches(true, i, "General", 0, 7)) {
					add(t, T_GENERAL, c);
					sec.general = true;
					i += 7;
				} else if (s.regionMatches(true, i, "AM/PM", 0, 5)) {
					Token k = add(t, T_AMPM, c);
					k.text = s.substring(i, i + 5);
					i += 5;
				} else if (s.regionMatches(true, i, "A/P", 0, 3)) {
					Token k = add(t, T_AMPM, c);
					k.text = s.substring(i, i + 3);
					i += 3;
				} else {
					char lc = Character.toLowerCase(c);
					if (lc == 'y' || lc == 'm' || lc == 'd' || lc == 'h' || lc == 's' || lc == 'e') {
						int j = i;
						while (j < n && Character.toLowerCase(s.charAt(j)) == lc) {
							j++;
						}
						int kind = lc == 'y' || lc == 'e' ? T_YEAR : lc == 'm' ? T_MORS : lc == 'd' ? T_DAY
								: lc == 'h' ? T_HOUR : T_SECOND;
						Token k = add(t, kind, c);
						k.count = lc == 'e' ? 4 : j - i;
						i = j;
					} else {
						if (c == '$' || c == '\u20ac' || c == '\u00a3' || c == '\u00a5' || c == '\u20a9') {
							sec.currency = true;
						}
						lit(t, String.valueOf(c));
						i++;
					}
				}
				break;
			}
		}
		resolve(sec);
		return sec;
	}

	private static void bracket(Section sec, String content) throws FormatException {
		if (content.length() == 0) {
			return;
		}
		char c0 = content.charAt(0);
		String lower = content.toLowerCase(Locale.US);
		if (c0 == '$') {
			String sym = content.substring(1);
			int dash = sym.indexOf('-');
			if (dash >= 0) {
				sym = sym.substring(0, dash);
			}
			if (sym.length() > 0) {
				sec.currency = true;
				lit(sec.tokens, sym);
			}
		} else if (c0 == '<' || c0 == '>' || c0 == '=') {
			int op;
			int len = 1;
			if (content.startsWith("<=")) {
				op = 2;
				len = 2;
			} else if (content.startsWith(">=")) {
				op = 4;
				len = 2;
			} else if (content.startsWith("<>")) {
				op = 6;
				len = 2;
			} else if (c0 == '<') {
				op = 1;
			} else if (c0 == '>') {
				op = 3;
			} else {
				op = 5;
			}
			try {
				sec.condValue = Double.parseDouble(content.substring(len).trim());
			} catch (NumberFormatException e) {
				throw new FormatException("bad condition [" + content + "]");
			}
			sec.condOp = op;
		} else if (allOf(lower, 'h')) {
			add(sec.tokens, T_EL_H, c0).count = lower.length();
		} else if (allOf(lower, 'm')) {
			add(sec.tokens, T_EL_M, c0).count = lower.length();
		} else if (allOf(lower, 's')) {
			add(sec.tokens, T_EL_S, c0).count = lower.length();
		} else if (colorOf(content) != null) {
			sec.color = content;
		}
	}

	private static boolean allOf(String s, char c) {
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) != c) {
				return false;
			}
		}
		return s.length() > 0;
	}

	private static boolean isDateToken(int kind) {
		return kind >= T_YEAR && kind <= T_MORS;
	}

	private static void resolve(Section sec) {
		List<Token> t = sec.tokens;
		for (int i = 0; i < t.size(); i++) {
			if (isDateToken(t.get(i).kind)) {
				sec.date = true;
			}
		}
		if (sec.date) {
			resolveDate(sec);
		} else {
			resolveNumber(sec);
		}
	}

	private static void resolveDate(Section sec) {
		List<Token> t = sec.tokens;
		for (int i = 0; i < t.size(); i++) {
			Token k = t.get(i);
			if (k.kind != T_MORS) {
				continue;
			}
			boolean minute = false;
			for (int j = i - 1; j >= 0; j--) {
				int kind = t.get(j).kind;
				if (isDateToken(kind)) {
					minute = kind == T_HOUR || kind == T_EL_H;
					break;
				}
			}
			if (!minute) {
				for (int j = i + 1; j < t.size(); j++) {
					int kind = t.get(j).kind;
					if (isDateToken(kind)) {
						minute = kind == T_SECOND || kind == T_EL_S;
						break;
					}
				}
			}
			k.kind = minute && k.count <= 2 ? T_MINUTE : T_MONTH;
		}
		List<Token> out = new ArrayList<Token>();
		for (int i = 0; i < t.size(); i++) {
			Token k = t.get(i);
			if (k.kind == T_POINT && i + 1 < t.size() && t.get(i + 1).kind == T_DIGIT && t.get(i + 1).ch == '0'
					&& lastDateKind(out) != 0 && (lastDateKind(out) == T_SECOND || lastDateKind(out) == T_EL_S)) {
				int j = i + 1;
				while (j < t.size() && t.get(j).kind == T_DIGIT && t.get(j).ch == '0') {
					j++;
				}
				Token sub = new Token(T_SUBSEC);
				sub.count = j - i - 1;
				out.add(sub);
				i = j - 1;
				continue;
			}
			switch (k.kind) {
			case T_POINT:
			case T_DIGIT:
			case T_GROUP:
			case T_PERCENT:
				lit(out, String.valueOf(k.ch));
				break;
			case T_SLASH:
				lit(out, k.count > 0 ? "/" + k.count : "/");
				break;
			case T_EXP:
				lit(out, k.text);
				break;
			case T_LIT:
				lit(out, k.text);
				break;
			default:
				out.add(k);
				break;
			}
		}
		t.clear();
		t.addAll(out);
		for (int i = 0; i < t.size(); i++) {
			int kind = t.get(i).kind;
			if (kind == T_YEAR || kind == T_MONTH || kind == T_DAY) {
				sec.hasDate = true;
			} else if (isDateToken(kind) || kind == T_AMPM || kind == T_SUBSEC || kind == T_EL_H || kind == T_EL_M
					|| kind == T_EL_S) {
				sec.hasTime = true;
			}
			if (kind == T_AMPM) {
				sec.ampm = true;
				sec.hasTime = true;
			}
		}
	}

	private static int lastDateKind(List<Token> out) {
		for (int j = out.size() - 1; j >= 0; j--) {
			int kind = out.get(j).kind;
			if (isDateToken(kind) || kind == T_EL_H || kind == T_EL_M || kind == T_EL_S) {
				return kind;
			}
		}
		return 0;
	}

	private static void resolveNumber(Section sec) {
		List<Token> t = sec.tokens;
		for (int i = 0; i < t.size(); i++) {
			if (t.get(i).kind == T_DIGIT) {
				sec.digits = true;
			}
			if (t.get(i).kind == T_AMPM) {
				Token k = t.get(i);
				k.kind = T_LIT;
			}
		}
		String lits = sec.literalText();
		String cur = new LocaleSymbols().getCurrencySymbol();
		if (lits.indexOf('$') >= 0 || lits.indexOf('\u20ac') >= 0 || lits.indexOf('\u00a3') >= 0
				|| lits.indexOf('\u00a5') >= 0 || lits.indexOf('\u20a9') >= 0 || (cur.length() > 0 && lits.indexOf(cur) >= 0)) {
			sec.currency = true;
		}
		List<Token> out = new ArrayList<Token>();
		boolean point = false;
		boolean exp = false;
		boolean fraction = false;
		for (int i = 0; i < t.size(); i++) {
			Token k = t.get(i);
			switch (k.kind) {
			case T_AMPM:
			case T_LIT:
				lit(out, k.text);
				break;
			case T_POINT:
				if (!sec.digits || point || exp || fraction) {
					lit(out, ".");
				} else {
					point = true;
					out.add(k);
				}
				break;
			case T_EXP:
				if (sec.digits && !exp && nextKind(t, i) == T_DIGIT) {
					exp = true;
					sec.exp = true;
					out.add(k);
				} else {
					lit(out, k.text);
				}
				break;
			case T_SLASH:
				if (sec.digits && !fraction && !exp && prevKind(t, i) == T_DIGIT
						&& (k.count > 0 || nextKind(t, i) == T_DIGIT)) {
					fraction = true;
					sec.fraction = true;
					out.add(k);
				} else {
					lit(out, k.count > 0 ? "/" + k.count : "/");
				}
				break;
			case T_GROUP: {
				int prev = prevNonGroup(t, i);
				int next = nextNonGroup(t, i);
				if (!sec.digits) {
					lit(out, ",");
				} else if (prev == T_DIGIT && next == T_DIGIT && !point && !exp) {
					sec.grouping = true;
				} else if (prev == T_DIGIT) {
					sec.scale++;
				} else if (next == T_DIGIT && !point && !exp) {
					sec.grouping = true;
				} else {
					lit(out, ",");
				}
				break;
			}
			case T_PERCENT:
				sec.percent++;
				out.add(k);
				break;
			default:
				out.add(k);
				break;
			}
		}
		t.clear();
		t.addAll(out);
	}

	private static int prevKind(List<Token> t, int i) {
		return i > 0 ? t.get(i - 1).kind : 0;
	}

	private static int nextKind(List<Token> t, int i) {
		return i + 1 < t.size() ? t.get(i + 1).kind : 0;
	}

	private static int prevNonGroup(List<Token> t, int i) {
		for (int j = i - 1; j >= 0; j--) {
			if (t.get(j).kind != T_GROUP) {
				return t.get(j).kind;
			}
		}
		return 0;
	}

	private static int nextNonGroup(List<Token> t, int i) {
		for (int j = i + 1; j < t.size(); j++) {
			if (t.get(j).kind != T_GROUP) {
				return t.get(j).kind;
			}
		}
		return 0;
	}

	static Color colorOf(String name) {
		if (name == null) {
			return null;
		}
		String n = name.toLowerCase(Locale.US);
		if (n.equals("black")) {
			return Color.black;
		} else if (n.equals("blue")) {
			return Color.blue;
		} else if (n.equals("cyan")) {
			return Color.cyan;
		} else if (n.equals("green")) {
			return Color.green;
		} else if (n.equals("magenta")) {
			return Color.magenta;
		} else if (n.equals("red")) {
			return Color.red;
		} else if (n.equals("white")) {
			return Color.white;
		} else if (n.equals("yellow")) {
			return Color.yellow;
		} else if (n.startsWith("color")) {
			try {
				int idx = Integer.parseInt(n.substring(5).trim());
				return idx >= 1 && idx <= 56 ? PALETTE[idx - 1] : null;
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	private static final Color[] PALETTE = palette(new int[] { 0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF,
			0xFFFF00, 0xFF00FF, 0x00FFFF, 0x800000, 0x008000, 0x000080, 0x808000, 0x800080, 0x008080, 0xC0C0C0,
			0x808080, 0x9999FF, 0x993366, 0xFFFFCC, 0xCCFFFF, 0x660066, 0xFF8080, 0x0066CC, 0xCCCCFF, 0x000080,
			0xFF00FF, 0xFFFF00, 0x00FFFF, 0x800080, 0x800000, 0x008080, 0x0000FF, 0x00CCFF, 0xCCFFFF, 0xCCFFCC,
			0xFFFF99, 0x99CCFF, 0xFF99CC, 0xCC99FF, 0xFFCC99, 0x3366FF, 0x33CCCC, 0x99CC00, 0xFFCC00, 0xFF9900,
			0xFF6600, 0x666699, 0x969696, 0x003366, 0x339966, 0x003300, 0x333300, 0x993300, 0x993366, 0x333399,
			0x333333 });

	private static Color[] palette(int[] rgb) {
		Color[] c = new Color[rgb.length];
		for (int i = 0; i < rgb.length; i++) {
			c[i] = new Color(rgb[i]);
		}
		return c;
	}

	// ================================================================ localization

	/**
	 * Converts a code between standard and localized separators. Only number sections are
	 * converted; quoted text, brackets and escaped characters are kept.
	 */
	static String convert(String code, LocaleSymbols sym, boolean toLocal) {
		char dec = sym.getDecimalSeparator();
		char thou = sym.getThousandSeparator();
		if (dec == '.' && thou == ',') {
			return code;
		}
		char fromDec = toLocal ? '.' : dec;
		char fromThou = toLocal ? ',' : thou;
		char toDec = toLocal ? dec : '.';
		char toThou = toLocal ? thou : ',';
		List<String> parts = splitSections(code);
		StringBuilder sb = new StringBuilder();
		for (int p = 0; p < parts.size(); p++) {
			if (p > 0) {
				sb.append(';');
			}
			String s = parts.get(p);
			boolean date = hasDateLetters(s);
			int n = s.length();
			for (int i = 0; i < n; i++) {
				char c = s.charAt(i);
				if (c == '"' || c == '[') {
					int end = s.indexOf(c == '"' ? '"' : ']', i + 1);
					end = end < 0 ? n - 1 : end;
					sb.append(s, i, end + 1);
					i = end;
				} else if ((c == '\\' || c == '_' || c == '*') && i + 1 < n) {
					sb.append(c).append(s.charAt(i + 1));
					i++;
				} else if (!date && c == fromDec) {
					sb.append(toDec);
				} else if (!date && c == fromThou) {
					sb.append(toThou);
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	private static boolean hasDateLetters(String s) {
		int n = s.length();
		for (int i = 0; i < n; i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '[') {
				int end = s.indexOf(c == '"' ? '"' : ']', i + 1);
				if (c == '[' && end > i) {
					String in = s.substring(i + 1, end).toLowerCase(Locale.US);
					if (allOf(in, 'h') || allOf(in, 'm') || allOf(in, 's')) {
						return true;
					}
				}
				i = end < 0 ? n : end;
			} else if ((c == '\\' || c == '_' || c == '*')) {
				i++;
			} else if (s.regionMatches(true, i, "General", 0, 7)) {
				i += 6;
			} else {
				char lc = Character.toLowerCase(c);
				if (lc == 'y' || lc == 'm' || lc == 'd' || lc == 'h' || lc == 's') {
					return true;
				}
			}
		}
		return false;
	}
}
