package com.tf.ccdoc;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Named properties of a sheet, copied with the sheet when it is duplicated.
 */
public class SheetProperties {

	private ActiveSheet sheet;
	private Map values = new HashMap();

	public SheetProperties(ActiveSheet sheet) {
		this.sheet = sheet;
	}

	public ActiveSheet getSheet() {
		return sheet;
	}

	public Object get(String key) {
		return values.get(key);
	}

	public void put(String key, Object value) {
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

	public Iterator keys() {
		return values.keySet().iterator();
	}

	/** A copy of these properties for another sheet. */
	public SheetProperties copyFor(ActiveSheet other) {
		SheetProperties p = new SheetProperties(other);
		p.values.putAll(values);
		return p;
	}
}
