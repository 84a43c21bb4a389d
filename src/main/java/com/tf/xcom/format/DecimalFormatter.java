package com.tf.xcom.format;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Plain decimal text of a number: a leading '-' for negatives, '.' as the decimal point, never an
 * exponent. The value is rounded half up to at most maxFractions decimals; trailing zeros are
 * dropped down to minFractions decimals. With grouping, ',' separates thousands.
 */
public class DecimalFormatter {

	private final String text;

	public DecimalFormatter(double value, boolean grouping, int minFractions, int maxFractions) {
		text = format(value, grouping, minFractions, maxFractions);
	}

	static String format(double value, boolean grouping, int minFractions, int maxFractions) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return "#NUM!";
		}
		int max = Math.max(0, maxFractions);
		int min = Math.max(0, Math.min(minFractions, max));
		BigDecimal b = value == 0 ? BigDecimal.ZERO
				: new BigDecimal(Double.toString(value)).round(new MathContext(15, RoundingMode.HALF_EVEN));
		b = b.setScale(max, RoundingMode.HALF_UP);
		if (b.signum() == 0) {
			b = BigDecimal.ZERO.setScale(max);
		}
		String s = b.abs().toPlainString();
		int dot = s.indexOf('.');
		String intPart = dot < 0 ? s : s.substring(0, dot);
		String frac = dot < 0 ? "" : s.substring(dot + 1);
		int end = frac.length();
		while (end > min && frac.charAt(end - 1) == '0') {
			end--;
		}
		frac = frac.substring(0, end);
		StringBuilder sb = new StringBuilder();
		if (b.signum() < 0) {
			sb.append('-');
		}
		if (grouping) {
			int n = intPart.length();
			for (int i = 0; i < n; i++) {
				if (i > 0 && (n - i) % 3 == 0) {
					sb.append(',');
				}
				sb.append(intPart.charAt(i));
			}
		} else {
			sb.append(intPart);
		}
		if (frac.length() > 0) {
			sb.append('.').append(frac);
		}
		return sb.toString();
	}

	public char[] toCharArray() {
		return text.toCharArray();
	}

	public String toString() {
		return text;
	}
}
