package com.tf.calc.func.standard.financial;

/**
 * Factors of the annuity formulas shared by the financial functions.
 */
public final class Util {

	private Util() {
	}

	/** (1 + rate) ^ nper: what one unit grows to over nper periods. */
	public static double compoundFactor(double rate, double nper) {
		return Math.pow(1 + rate, nper);
	}

	/**
	 * ((1 + rate) ^ nper - 1) / rate: what a payment of one unit per period grows to; nper when
	 * the rate is 0.
	 */
	public static double annuityFactor(double rate, double nper) {
		if (rate == 0) {
			return nper;
		}
		return (Math.pow(1 + rate, nper) - 1) / rate;
	}
}
