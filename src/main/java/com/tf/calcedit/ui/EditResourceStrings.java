package com.tf.calcedit.ui;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the edit commands: menu items, tool tips and mnemonics. They are read from the bundle
 * com.tf.calcedit.resources.CEEditResource when it holds the key, else the built-in English text
 * is used. Indexed texts follow the order of the edit commands: 0 cut, 1 copy, 2 paste, 3 insert,
 * 4 delete, 5 clear, 6 fill.
 */
public final class EditResourceStrings {

	private static final String BUNDLE = "com.tf.calcedit.resources.CEEditResource";

	private static final String[] MENU_ITEMS = {
		"Cu&t", "&Copy", "&Paste", "&Insert...", "&Delete...", "Cle&ar", "F&ill"
	};
	private static final String[] TOOL_TIPS = {
		"Cut", "Copy", "Paste", "Insert", "Delete", "Clear", "Fill"
	};

	private static final Map DEFAULTS = new HashMap();

	static {
		DEFAULTS.put("ID_MNEMONIC_MENU_EDIT_CUT", "T");
		DEFAULTS.put("ID_MNEMONIC_MENU_EDIT_COPY", "C");
		DEFAULTS.put("ID_MNEMONIC_MENU_EDIT_PASTE", "P");
		DEFAULTS.put("ID_MNEMONIC_MENU_EDIT_DELETE", "D");
		DEFAULTS.put("ID_MNEMONIC_MENU_EDIT_CLEAR", "A");
		DEFAULTS.put("ID_MNEMONIC_MENU_INSERT_CELL", "E");
		DEFAULTS.put("ID_MNEMONIC_MENU_INSERT_ROW", "R");
		DEFAULTS.put("ID_MNEMONIC_MENU_INSERT_COL", "C");
	}

	private static ResourceBundle bundle;
	private static boolean loaded;

	private EditResourceStrings() {
	}

	private static synchronized ResourceBundle getBundle() {
		if (!loaded) {
			loaded = true;
			try {
				bundle = ResourceBundle.getBundle(BUNDLE);
			} catch (MissingResourceException e) {
				bundle = null;
			}
		}
		return bundle;
	}

	/** The text of key; the key itself when there is none. */
	public static String getResourceString(String key) {
		ResourceBundle b = getBundle();
		if (b != null) {
			try {
				return b.getString(key);
			} catch (MissingResourceException e) {
				// use the built-in text
			}
		}
		String s = (String) DEFAULTS.get(key);
		return s != null ? s : key;
	}

	/** The mnemonic letter of a menu item. */
	public static String getMnemonicString(String key) {
		return getResourceString(key);
	}

	public static String getMnemonic(String key) {
		return getMnemonicString(key);
	}

	/** The menu text of edit command index ('&' marks the mnemonic). */
	public static String getMenuItem(int index) {
		return indexed("ID_MENU_EDIT_", MENU_ITEMS, index);
	}

	public static String getToolTip(int index) {
		return indexed("ID_TOOLTIP_EDIT_", TOOL_TIPS, index);
	}

	public static String getToolbarTip(int index) {
		return indexed("ID_TOOLBAR_TIP_EDIT_", TOOL_TIPS, index);
	}

	private static String indexed(String prefix, String[] defaults, int index) {
		String key = prefix + index;
		String s = getResourceString(key);
		if (!s.equals(key)) {
			return s;
		}
		return index >= 0 && index < defaults.length ? defaults[index] : "";
	}
}
