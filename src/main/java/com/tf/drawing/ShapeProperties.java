package com.tf.drawing;

import java.util.Iterator;
import java.util.Map;

/**
 * Helpers for shape property maps.
 */
public final class ShapeProperties {

	private ShapeProperties() {
	}

	/** Copies every entry of from into to; formats are copied, other values shared. */
	public static void copy(Map from, Map to) {
		if (from == null || to == null) {
			return;
		}
		for (Iterator it = from.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			to.put(e.getKey(), copyValue(e.getValue()));
		}
	}

	static Object copyValue(Object v) {
		if (v instanceof ShapeFormat) {
			return ((ShapeFormat) v).copy();
		}
		if (v instanceof FillFormat) {
			return ((FillFormat) v).copy();
		}
		if (v instanceof GeometryFormat) {
			return ((GeometryFormat) v).copy();
		}
		return v;
	}
}
