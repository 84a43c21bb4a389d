package com.tf.common.util;

/**
 * String helpers.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * Tells whether the text holds URL escapes ("%" followed by two hex digits), as in
	 * "My%20Book.xls". Null gives false.
	 */
	public static boolean isUrlEncoded(String text) {
		if (text == null) {
			return false;
		}
		int i = text.indexOf('%');
		while (i >= 0 && i + 2 < text.length()) {
			if (isHex(text.charAt(i + 1)) && isHex(text.charAt(i + 2))) {
				return true;
			}
			i = text.indexOf('%', i + 1);
		}
		return false;
	}

	/** Same as {@link #isUrlEncoded(String)}. */
	public static boolean isEncoded(String text) {
		return isUrlEncoded(text);
	}

	private static boolean isHex(char c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}
}
