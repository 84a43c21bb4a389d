package com.tf.common.manager;

import com.tf.common.i18n.LocaleManager;
import com.tf.common.util.LocaleResourceBundle;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * The strings shared by the suite (the application name under "@@TFCALC@@", messages of the
 * launcher, help addresses), from the bundle com/tf/common/resources/CommonResource*.properties in
 * the suite's locale.
 */
public final class ResourceManager {

	public static final String BUNDLE = "com.tf.common.resources.CommonResource";

	private static LocaleResourceBundle bundle;
	private static Locale bundleLocale;

	private ResourceManager() {
	}

	/** Returns the string for the key, or the key itself when the bundle has none. */
	public static String getString(String key) {
		return getString(key, key);
	}

	/** Returns the string for the key, or defaultValue when the bundle has none. */
	public static String getString(String key, String defaultValue) {
		LocaleResourceBundle b = getBundle();
		if (b == null) {
			return defaultValue;
		}
		try {
			return b.getString(key);
		} catch (MissingResourceException e) {
			return defaultValue;
		}
	}

	private static synchronized LocaleResourceBundle getBundle() {
		Locale locale = LocaleManager.getLocale();
		if (bundleLocale == null || !bundleLocale.equals(locale)) {
			bundleLocale = locale;
			try {
				bundle = LocaleResourceBundle.getBundle(BUNDLE, locale, ResourceManager.class.getClassLoader());
			} catch (MissingResourceException e) {
				System.err.println("ResourceManager: bundle " + BUNDLE + " not found");
				bundle = null;
			}
		}
		return bundle;
	}
}
