package com.tf.xcom.ccutil;

/**
 * Fills {0}-style places in a message. Unlike java.text.MessageFormat, quotes and other braces
 * are left as they are.
 */
public final class MessageFormatter {

	private MessageFormatter() {
	}

	public static String format(String pattern, String arg) {
		return format(pattern, new Object[] { arg });
	}

	/** Replaces each {n} by String.valueOf(args[n]); places without an argument stay. */
	public static String format(String pattern, Object[] args) {
		if (pattern == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(pattern.length() + 16);
		int i = 0;
		int n = pattern.length();
		while (i < n) {
			char c = pattern.charAt(i);
			if (c == '{') {
				int close = pattern.indexOf('}', i + 1);
				if (close > i + 1) {
					String num = pattern.substring(i + 1, close);
					int index = parseIndex(num);
					if (index >= 0 && args != null && index < args.length) {
						sb.append(String.valueOf(args[index]));
						i = close + 1;
						continue;
					}
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	private static int parseIndex(String s) {
		if (s.length() == 0 || s.length() > 3) {
			return -1;
		}
		int v = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < '0' || c > '9') {
				return -1;
			}
			v = v * 10 + (c - '0');
		}
		return v;
	}
}
