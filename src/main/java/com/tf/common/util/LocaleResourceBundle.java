package com.tf.common.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A resource bundle found by base name, locale and class loader.
 */
public class LocaleResourceBundle {

	private final ResourceBundle bundle;

	protected LocaleResourceBundle(ResourceBundle bundle) {
		this.bundle = bundle;
	}

	/**
	 * Loads the bundle; a missing bundle throws MissingResourceException.
	 */
	public static LocaleResourceBundle getBundle(String baseName, Locale locale, ClassLoader loader) {
		if (locale == null) {
			locale = Locale.getDefault();
		}
		if (loader == null) {
			loader = LocaleResourceBundle.class.getClassLoader();
		}
		ResourceBundle.Control control = ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT);
		return new LocaleResourceBundle(ResourceBundle.getBundle(baseName, locale, loader, control));
	}

	/**
	 * Returns the string for the key; a missing key throws MissingResourceException.
	 */
	public String getString(String key) throws MissingResourceException {
		return bundle.getString(key);
	}
}
