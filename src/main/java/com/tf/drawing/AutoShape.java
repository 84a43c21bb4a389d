package com.tf.drawing;

/**
 * A preset shape (rectangle, ellipse, text box, ...) that can carry text. Besides the common
 * format it may keep the stored fill and geometry groups and the index of its preset.
 */
public class AutoShape extends DrawingShape {

	/** The preset index; -1 for a shape that was not drawn from the preset gallery. */
	public static final String INDEX_KEY = "autoShapeIndex";
	/** A {@link GeometryFormat}. */
	public static final String GEOMETRY_KEY = "geometry";
	/** A {@link FillFormat}. */
	public static final String FILL_KEY = "fill";

	public AutoShape() {
	}

	public AutoShape(int shapeType) {
		super(shapeType);
	}

	public int getPresetIndex() {
		Object i = getProperty(INDEX_KEY);
		return i instanceof Number ? ((Number) i).intValue() : -1;
	}

	public FillFormat getFill() {
		Object f = getProperty(FILL_KEY);
		return f instanceof FillFormat ? (FillFormat) f : null;
	}

	public GeometryFormat getGeometry() {
		Object g = getProperty(GEOMETRY_KEY);
		return g instanceof GeometryFormat ? (GeometryFormat) g : null;
	}

	/** True for a text box, which has no outline of its own drawn by default. */
	public boolean isTextBox() {
		return getShapeType() == DrawingConstants.TYPE_TEXT_BOX;
	}
}
