package com.tf.drawing;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Default properties of new shapes, by kind: charts get a white area with a thin black border,
 * autoshapes the format set with {@link ImageInserter#setAutoShapeDefaults(Object, DrawingShape)}
 * for their document, or a white fill with a black line.
 */
public final class DrawingDefaults {

	/** Kind key of chart frames. */
	public static final String CHART = "chart";
	/** Kind key of autoshapes. */
	public static final String AUTOSHAPE = "autoshape";

	private static final Map documentDefaults = new WeakHashMap();

	private DrawingDefaults() {
	}

	/**
	 * Puts the default properties of the kind into the table. The kind is a kind key, a
	 * document (for its autoshape defaults) or a shape format to use as it is.
	 */
	public static void fillDefaults(Object kind, Map table) {
		if (table == null) {
			return;
		}
		if (kind instanceof ShapeFormat) {
			table.put(DrawingShape.FORMAT, ((ShapeFormat) kind).copy());
			return;
		}
		if (CHART.equals(kind)) {
			ShapeFormat f = new ShapeFormat(true);
			f.setFillColor(0xFFFFFF);
			f.setLineColor(0x000000);
			f.setLineWidth(0.75f);
			table.put(DrawingShape.FORMAT, f);
			return;
		}
		Map saved = kind == null || kind instanceof String ? null : getDefaults(kind);
		if (saved != null) {
			ShapeProperties.copy(saved, table);
		} else {
			table.put(DrawingShape.FORMAT, new ShapeFormat(true));
		}
	}

	/** Keeps the properties as the autoshape defaults of the document. */
	static void setDefaults(Object document, Map properties) {
		synchronized (documentDefaults) {
			documentDefaults.put(document, properties);
		}
	}

	/** The autoshape defaults of the document, or null when none were set. */
	public static Map getDefaults(Object document) {
		synchronized (documentDefaults) {
			Map m = (Map) documentDefaults.get(document);
			return m == null ? null : new HashMap(m);
		}
	}
}
