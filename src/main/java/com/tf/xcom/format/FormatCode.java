package com.tf.xcom.format;

/**
 * A number format held in the book's format table; toString() gives its code in standard
 * (non-localized) form.
 */
public interface FormatCode {

	/** The format code; standard form when standard is true, else with the locale's separators. */
	String toPattern(boolean standard);

	String toString();
}
