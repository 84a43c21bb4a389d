package com.tf.calcview.util;

import java.util.ArrayList;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import com.tf.common.util.LocaleResourceBundle;

/**
 * Reads strings, numbered string arrays and lists from resource bundles. A missing key throws
 * MissingResourceException, as the bundle does.
 */
public final class ResourceUtils {

	private ResourceUtils() {
	}

	public static String getString(LocaleResourceBundle bundle, String key) {
		return bundle.getString(key);
	}

	public static String getString(ResourceBundle bundle, String key) {
		return bundle.getString(key);
	}

	/** The values of the keys prefix + 0 to prefix + (count - 1). */
	public static String[] getStringArray(LocaleResourceBundle bundle, String prefix, int count) {
		String[] values = new String[count];
		for (int i = 0; i < count; i++) {
			values[i] = bundle.getString(prefix + i);
		}
		return values;
	}

	public static String[] getStringArray(ResourceBundle bundle, String prefix, int count) {
		String[] values = new String[count];
		for (int i = 0; i < count; i++) {
			values[i] = bundle.getString(prefix + i);
		}
		return values;
	}

	/** The items of a list-valued key (see splitString). */
	public static String[] getStringList(LocaleResourceBundle bundle, String key) {
		return splitString(bundle.getString(key));
	}

	public static String[] getStringList(ResourceBundle bundle, String key) {
		return splitString(bundle.getString(key));
	}

	/** The value of key, or def when the bundle has none. */
	public static String getString(LocaleResourceBundle bundle, String key, String def) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return def;
		}
	}

	/**
	 * Splits a list value into its trimmed items. Items are separated by '|' when the value holds
	 * one, otherwise by ','; line breaks always separate. Empty items are dropped; null gives an
	 * empty array.
	 */
	public static String[] splitString(String value) {
		if (value == null) {
			return new String[0];
		}
		char sep = value.indexOf('|') >= 0 ? '|' : ',';
		ArrayList items = new ArrayList();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i <= value.length(); i++) {
			char c = i < value.length() ? value.charAt(i) : sep;
			if (c == sep || c == '\n' || c == '\r') {
				String item = sb.toString().trim();
				if (item.length() > 0) {
					items.add(item);
				}
				sb.setLength(0);
			} else {
				sb.append(c);
			}
		}
		return (String[]) items.toArray(new String[items.size()]);
	}

	/**
	 * Menu text in the platform's form (menus without mnemonics): a trailing mnemonic hint such as
	 * "(&F)" or "(F)" is dropped, and a single '&' marker is removed ("&&" stays as one '&').
	 */
	public static String toPlatformText(String text) {
		if (text == null) {
			return null;
		}
		String t = text;
		int open = t.lastIndexOf('(');
		if (open >= 0 && t.endsWith(")")) {
			String hint = t.substring(open + 1, t.length() - 1);
			if (hint.startsWith("&")) {
				hint = hint.substring(1);
			}
			if (hint.length() == 1 && Character.isLetterOrDigit(hint.charAt(0))) {
				t = t.substring(0, open).trim();
			}
		}
		StringBuffer sb = new StringBuffer(t.length());
		for (int i = 0; i < t.length(); i++) {
			char c = t.charAt(i);
			if (c == '&') {
				if (i + 1 < t.length() && t.charAt(i + 1) == '&') {
					sb.append('&');
					i++;
				}
				continue;
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
