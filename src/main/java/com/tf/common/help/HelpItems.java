package com.tf.common.help;

import com.tf.common.help.event.HelpChangeListener;
import com.tf.common.i18n.LocaleManager;
import com.tf.common.manager.HelpManager;
import com.tf.common.manager.PreferenceManager;
import com.tf.common.manager.ResourceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The help items of the suite and their addresses: 1 help contents, 100 online service,
 * 101 website, 102 release notes, 103 technical support, 104 registration, 105 feedback,
 * 106 update check, 107 customer registration. An address comes from the key of the item's number
 * in section [HelpItems] of the shared settings, else from the key "HELP_ITEM_" + number of the
 * common bundle. "${help}" in an address stands for the help folder and "${lang}" for the
 * language code. An item without an address is not available; help contents fall back to
 * index.html in the help folder.
 */
public final class HelpItems {

	public static final String SECTION = "HelpItems";
	public static final String KEY_PREFIX = "HELP_ITEM_";

	/** The help contents. */
	public static final int CONTENTS = 1;

	private static final List<HelpChangeListener> listeners = new ArrayList<HelpChangeListener>();

	private HelpItems() {
	}

	/** Tells whether the help item has an address. */
	public static boolean isAvailable(int id) {
		return getAddress(id) != null;
	}

	/** Returns the address of the help item, or null. */
	public static String getAddress(int id) {
		String address = PreferenceManager.getInstance().getProfile().getString(SECTION, String.valueOf(id));
		if (address == null) {
			address = ResourceManager.getString(KEY_PREFIX + id, null);
		}
		if (address == null || address.trim().length() == 0) {
			if (id == CONTENTS) {
				File index = new File(HelpManager.getInstance().getHelpDirectory(), "index.html");
				return index.isFile() ? index.getPath() : null;
			}
			return null;
		}
		return expand(address.trim());
	}

	public static void addChangeListener(HelpChangeListener listener) {
		synchronized (listeners) {
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public static void removeChangeListener(HelpChangeListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/** Tells the listeners that the items may have changed. */
	public static void reload() {
		HelpChangeListener[] copy;
		synchronized (listeners) {
			copy = listeners.toArray(new HelpChangeListener[listeners.size()]);
		}
		for (int i = 0; i < copy.length; i++) {
			copy[i].refresh();
		}
	}

	private static String expand(String address) {
		String s = address;
		if (s.indexOf("${help}") >= 0) {
			s = s.replace("${help}", HelpManager.getInstance().getHelpDirectory());
		}
		if (s.indexOf("${lang}") >= 0) {
			s = s.replace("${lang}", LocaleManager.getLocale().getLanguage());
		}
		return s;
	}
}
