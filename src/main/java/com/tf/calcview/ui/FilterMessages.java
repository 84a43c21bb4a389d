package com.tf.calcview.ui;

/**
 * Messages of the file filters and the view (unsupported features on saving, search results,
 * toggled menu items), read from the view's bundle (see ViewResources). A missing key gives the
 * key itself.
 */
public final class FilterMessages {

	private FilterMessages() {
	}

	/** A message about a feature the chosen file format cannot keep (ID_FILTER_MSG_*). */
	public static String getFilterMessage(String key) {
		return ViewResources.getString(key);
	}

	/** A menu or view message (ID_TOGGLE_ITEM_* and the like). */
	public static String getMessage(String key) {
		return ViewResources.getString(key);
	}

	public static String getString(String key) {
		return ViewResources.getString(key);
	}
}
