package com.tf.xcom.ccutil;

import com.tf.xcom.format.LocaleFormat;

/**
 * The separators a formula parser reads, for the locale of its format. Formulas are stored and
 * parsed in the invariant syntax: '.' decimal point, ',' argument and array column separator,
 * ';' array row separator.
 */
public class ParseLocalizer {

	private final LocaleFormat format;

	public ParseLocalizer(LocaleFormat format) {
		this.format = format;
	}

	public LocaleFormat getLocaleFormat() {
		return format;
	}

	public char getDecimalSeparator() {
		return '.';
	}

	public char getListSeparator() {
		return ',';
	}

	public char getArrayColumnSeparator() {
		return ',';
	}

	public char getArrayRowSeparator() {
		return ';';
	}

	/** A separator typed in full width counts as the plain one. */
	public boolean isListSeparator(char c) {
		return StringUtil.isSameChar(c, getListSeparator());
	}
}
