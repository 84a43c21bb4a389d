/*
 * Keeps a CalcBook together with a map of named properties that views read and write through typed
 * getters and setters. putProperty removes a key when it is given null, so a missing key and a
 * null value are the same, and every getter then returns its default. getBoolean and getIntOption
 * accept either the typed object or its text form. Only getProperty and putProperty lock, so each
 * single read or write is atomic, but a read followed by a write is not.
 */
package com.tf.calcview.view;

import com.tf.ccdoc.CalcBook;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A book shown in a view with its typed properties. Keys name their type first:
 * "String Path", "int FilterID", "boolean ReadOnly", "boolean Ignorable", "boolean Modified",
 * "unsupported vector".
 */
public class BookDocument {

	private final CalcBook book;
	private final Map<String, Object> properties = new HashMap<String, Object>();

	public BookDocument(CalcBook book) {
		this.book = book;
	}

	public CalcBook getBook() {
		return book;
	}

	public synchronized Object getProperty(String key) {
		return properties.get(key);
	}

	public synchronized void putProperty(String key, Object value) {
		if (value == null) {
			properties.remove(key);
		} else {
			properties.put(key, value);
		}
	}

	/** The property as a string, or def when it is not set. */
	public String getProperty(String key, String def) {
		Object v = getProperty(key);
		return v == null ? def : v.toString();
	}

	public String getString(String key, String def) {
		return getProperty(key, def);
	}

	public void setString(String key, String value) {
		putProperty(key, value);
	}

	public String getStringOption(String key, String def) {
		return getProperty(key, def);
	}

	public boolean getBoolean(String key, boolean def) {
		Object v = getProperty(key);
		if (v instanceof Boolean) {
			return ((Boolean) v).booleanValue();
		}
		// A value that is not a Boolean is read through its text: "true" in any letter case gives
		// true, and any other text gives false rather than def.
		return v == null ? def : Boolean.valueOf(v.toString()).booleanValue();
	}

	public void setBoolean(String key, boolean value) {
		putProperty(key, Boolean.valueOf(value));
	}

	public boolean getBooleanOption(String key, boolean def) {
		return getBoolean(key, def);
	}

	public int getIntOption(String key, int def) {
		Object v = getProperty(key);
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		if (v != null) {
			try {
				// The text is trimmed first, so " 12 " gives 12. Text that is not an integer
				// returns def.
				return Integer.parseInt(v.toString().trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
		return def;
	}

	public void setInt(String key, int value) {
		putProperty(key, Integer.valueOf(value));
	}

	public Vector getVectorOption(String key) {
		Object v = getProperty(key);
		// A value of any other type gives null, the same as a missing key.
		return v instanceof Vector ? (Vector) v : null;
	}

	public String toString() {
		return "BookDocument[" + getString("String Path", "") + "]";
	}
}
