package com.tf.xcom.ccformat.format;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The named styles of a document (Normal, Comma, Currency, Percent, ...), each naming a cell
 * style index. A new set holds the built-in styles, all pointing at style 0.
 */
public class StyleSet {

	public static final String NORMAL = "Normal";
	public static final String COMMA = "Comma";
	public static final String COMMA0 = "Comma [0]";
	public static final String CURRENCY = "Currency";
	public static final String CURRENCY0 = "Currency [0]";
	public static final String PERCENT = "Percent";

	private final Map styles = new LinkedHashMap();

	public StyleSet() {
		String[] builtIn = {NORMAL, COMMA, COMMA0, CURRENCY, CURRENCY0, PERCENT};
		for (int i = 0; i < builtIn.length; i++) {
			styles.put(builtIn[i], new Integer(0));
		}
	}

	public void setStyle(String name, int styleIndex) {
		styles.put(name, new Integer(styleIndex));
	}

	/** The style index of the named style, or -1. */
	public int getStyleIndex(String name) {
		Integer i = (Integer) styles.get(name);
		return i == null ? -1 : i.intValue();
	}

	public boolean contains(String name) {
		return styles.containsKey(name);
	}

	public void remove(String name) {
		if (!NORMAL.equals(name)) {
			styles.remove(name);
		}
	}

	public List getNames() {
		return new ArrayList(styles.keySet());
	}

	public int size() {
		return styles.size();
	}
}
