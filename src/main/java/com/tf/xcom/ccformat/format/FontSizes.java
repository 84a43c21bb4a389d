package com.tf.xcom.ccformat.format;

/**
 * The font sizes offered in font size lists, as text.
 */
public final class FontSizes {

	public static final String[] VALUES = {"8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26",
			"28", "36", "48", "72"};

	private FontSizes() {
	}
}
