package com.tf.xcom.ccformat.dlgs;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the format dialog pages (font and number pages): messages by number and labels by
 * key, from the bundle "com.tf.xcom.ccformat.dlgs.resources.FormatResource" when it exists, with
 * English defaults otherwise.
 */
public final class FormatDialogResources {

	private static ResourceBundle bundle;
	private static boolean loaded;

	private FormatDialogResources() {
	}

	/** Message 0: a font size out of 1..409; others as FormatMessages. */
	public static String getMessage(int index) {
		return FormatMessages.getMessage(index);
	}

	/** The text for key, or def when the bundle does not have it. */
	public static String getString(String key, String def) {
		String s = lookup(key);
		return s != null ? s : def;
	}

	static synchronized String lookup(String key) {
		if (!loaded) {
			loaded = true;
			try {
				bundle = ResourceBundle.getBundle(FormatMessages.BUNDLE);
			} catch (MissingResourceException e) {
				bundle = null;
			}
		}
		if (bundle == null) {
			return null;
		}
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return null;
		}
	}
}
