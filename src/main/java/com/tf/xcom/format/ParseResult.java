package com.tf.xcom.format;

/**
 * Result of parsing typed text: the value and the index of the built-in number format that the
 * text implies (0 General, 3/4 grouped, 5/7 currency, 9/10 percent, 11 scientific, 12/13 fraction,
 * 14-22 and 45-47 dates and times).
 */
public class ParseResult {

	public double value;

	public int format;

	public ParseResult() {
	}

	public ParseResult(double value, int format) {
		this.value = value;
		this.format = format;
	}

	public String toString() {
		return value + " [" + format + "]";
	}
}
