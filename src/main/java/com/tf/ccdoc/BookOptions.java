package com.tf.ccdoc;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * International options of a book: decimal and thousands separators (own or the system's), reading
 * direction and paper resizing, besides the calculation and view options.
 */
public class BookOptions extends CalculationSettings {

	public static final short DIRECTION_CONTEXT = 0;
	public static final short DIRECTION_LEFT_TO_RIGHT = 16;
	public static final short DIRECTION_RIGHT_TO_LEFT = 32;

	private boolean useSystemSeparators = true;
	private char decimalSeparator;
	private char thousandsSeparator;
	private short readingDirection = DIRECTION_CONTEXT;
	private boolean paperResize = true;

	public BookOptions() {
		decimalSeparator = getSystemDecimalSeparator();
		thousandsSeparator = getSystemThousandsSeparator();
	}

	public char getSystemDecimalSeparator() {
		return new DecimalFormatSymbols(Locale.getDefault()).getDecimalSeparator();
	}

	public char getSystemThousandsSeparator() {
		return new DecimalFormatSymbols(Locale.getDefault()).getGroupingSeparator();
	}

	public boolean isUseSystemSeparators() {
		return useSystemSeparators;
	}

	public void setUseSystemSeparators(boolean on) {
		useSystemSeparators = on;
	}

	/** The decimal separator in use: the system's when system separators are used. */
	public char getDecimalSeparator() {
		return useSystemSeparators ? getSystemDecimalSeparator() : decimalSeparator;
	}

	public void setDecimalSeparator(char c) {
		decimalSeparator = c;
	}

	public char getThousandsSeparator() {
		return useSystemSeparators ? getSystemThousandsSeparator() : thousandsSeparator;
	}

	public void setThousandsSeparator(char c) {
		thousandsSeparator = c;
	}

	public short getReadingDirection() {
		return readingDirection;
	}

	public void setReadingDirection(short direction) {
		readingDirection = direction;
	}

	public boolean isPaperResize() {
		return paperResize;
	}

	public void setPaperResize(boolean on) {
		paperResize = on;
	}
}
