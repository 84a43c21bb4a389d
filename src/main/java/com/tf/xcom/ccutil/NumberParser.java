package com.tf.xcom.ccutil;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Parses plain numbers: optional spaces, an optional sign, digits with at most one decimal point,
 * and an optional exponent ("12", "-3.5", ".5", "1.5E3", "2e-4"). Grouping, currency, percent and
 * dates are not plain numbers; they throw NumberFormatException so that a caller can try a
 * formatted-value parser next. Full-width digits and signs count as ASCII.
 */
public class NumberParser {

	private char[] text;
	private double value;

	public NumberParser() {
	}

	/** Sets the text that getDouble() parses. */
	public void setText(char[] text) {
		this.text = text;
	}

	/** Parses the text given to setText. */
	public double getDouble() {
		if (text == null) {
			throw new NumberFormatException("no text");
		}
		return parse(text);
	}

	/** The value of the last successful parse. */
	public double getValue() {
		return value;
	}

	public double parse(char[] chars) {
		return parse(null, chars);
	}

	/** Parses with the locale's decimal separator; a null locale uses '.'. */
	public double parse(Locale locale, char[] chars) {
		char decimal = '.';
		if (locale != null) {
			decimal = DecimalFormatSymbols.getInstance(locale).getDecimalSeparator();
		}
		value = parseNumber(chars, decimal);
		return value;
	}

	public static double parseNumber(char[] chars, char decimal) {
		if (chars == null) {
			throw new NumberFormatException("null");
		}
		int n = chars.length;
		int i = 0;
		while (i < n && isSpace(chars[i])) {
			i++;
		}
		while (n > i && isSpace(chars[n - 1])) {
			n--;
		}
		if (i >= n) {
			throw new NumberFormatException("empty");
		}
		StringBuilder sb = new StringBuilder(n - i);
		char c = StringUtil.normalize(chars[i]);
		if (c == '+' || c == '-') {
			if (c == '-') {
				sb.append('-');
			}
			i++;
		}
		int digits = 0;
		boolean point = false;
		for (; i < n; i++) {
			c = StringUtil.normalize(chars[i]);
			if (c >= '0' && c <= '9') {
				sb.append(c);
				digits++;
			} else if (c == decimal && !point) {
				sb.append('.');
				point = true;
			} else {
				break;
			}
		}
		if (digits == 0) {
			throw new NumberFormatException(new String(chars));
		}
		if (i < n) {
			c = StringUtil.normalize(chars[i]);
			if (c != 'e' && c != 'E') {
				throw new NumberFormatException(new String(chars));
			}
			sb.append('E');
			i++;
			if (i < n) {
				c = StringUtil.normalize(chars[i]);
				if (c == '+' || c == '-') {
					sb.append(c);
					i++;
				}
			}
			int expDigits = 0;
			for (; i < n; i++) {
				c = StringUtil.normalize(chars[i]);
				if (c < '0' || c > '9') {
					throw new NumberFormatException(new String(chars));
				}
				sb.append(c);
				expDigits++;
			}
			if (expDigits == 0) {
				throw new NumberFormatException(new String(chars));
			}
		}
		double d = Double.parseDouble(sb.toString());
		if (Double.isInfinite(d) || Double.isNaN(d)) {
			throw new NumberFormatException(new String(chars));
		}
		return d;
	}

	private static boolean isSpace(char c) {
		return c == ' ' || c == '\t' || c == '\u3000' || c == '\u00A0';
	}
}
