package com.tf.xcom.ccutil;

/**
 * Numbers as short plain text for entry fields: no grouping, no exponent for ordinary sizes, no
 * trailing zeros ("1", "0.5", "-2.25").
 */
public final class FormatNumberUtil {

	private FormatNumberUtil() {
	}

	public static String format(double value) {
		return NumericValue.numberToString(value);
	}
}
