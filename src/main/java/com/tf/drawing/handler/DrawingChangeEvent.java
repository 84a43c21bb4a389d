package com.tf.drawing.handler;

import java.awt.Rectangle;
import java.util.EventObject;

/**
 * A change of the drawing layer made by a handler: shapes selected, moved, resized, added or
 * formatted. The area is the logical pixel area that changed, or null when the whole view
 * should be repainted.
 */
public class DrawingChangeEvent extends EventObject {

	public static final int SELECTION = 1;
	public static final int SHAPES = 2;
	public static final int FEEDBACK = 3;

	private final int type;
	private final Rectangle area;

	public DrawingChangeEvent(Object source, int type) {
		this(source, type, null);
	}

	public DrawingChangeEvent(Object source, int type, Rectangle area) {
		super(source);
		this.type = type;
		this.area = area == null ? null : new Rectangle(area);
	}

	public int getType() {
		return type;
	}

	public Rectangle getArea() {
		return area == null ? null : new Rectangle(area);
	}
}
