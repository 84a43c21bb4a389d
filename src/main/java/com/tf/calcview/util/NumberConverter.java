package com.tf.calcview.util;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Turns computed numbers into the values cells keep: at most 15 significant digits, so that
 * series steps such as 0.1 + 0.2 store 0.3.
 */
public final class NumberConverter {

	private static final MathContext DIGITS = new MathContext(15);

	private NumberConverter() {
	}

	public static double convert(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value) || value == 0) {
			return value;
		}
		return new BigDecimal(value).round(DIGITS).doubleValue();
	}
}
