package com.tf.xcom.ccutil;

/**
 * Character helpers for formula and search text. Full-width forms of ASCII characters (as typed
 * with an Asian input method) count as their ASCII counterparts.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/** Full-width ASCII forms and the ideographic space to their ASCII characters. */
	public static char normalize(char c) {
		if (c >= '\uFF01' && c <= '\uFF5E') {
			return (char) (c - 0xFEE0);
		}
		if (c == '\u3000') {
			return ' ';
		}
		return c;
	}

	public static boolean isSameChar(char a, char b) {
		return a == b || normalize(a) == normalize(b);
	}

	public static boolean matches(char c, char expected) {
		return isSameChar(c, expected);
	}

	/** The last index at or before from where text holds c, or -1. */
	public static int lastIndexOf(char[] text, int from, char c) {
		if (from >= text.length) {
			from = text.length - 1;
		}
		for (int i = from; i >= 0; i--) {
			if (isSameChar(text[i], c)) {
				return i;
			}
		}
		return -1;
	}

	/** The first index at or after from where text does not hold c; text.length when none. */
	public static int skipChar(char[] text, int from, char c) {
		int i = from;
		while (i < text.length && text[i] == c) {
			i++;
		}
		return i;
	}
}
