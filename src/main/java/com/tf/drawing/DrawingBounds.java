package com.tf.drawing;

import java.awt.Rectangle;

/**
 * Where a new shape goes: its logical pixel bounds and, when the view worked it out, its cell
 * anchor (a {@link com.tf.ccdoc.CoordinateConverter}).
 */
public class DrawingBounds {

	private final Rectangle bounds;
	private final Object anchor;

	public DrawingBounds(Rectangle bounds) {
		this(bounds, null);
	}

	public DrawingBounds(Rectangle bounds, Object anchor) {
		this.bounds = bounds == null ? null : new Rectangle(bounds);
		this.anchor = anchor;
	}

	public Rectangle getBounds() {
		return bounds == null ? null : new Rectangle(bounds);
	}

	public Object getAnchor() {
		return anchor;
	}

	public String toString() {
		return "DrawingBounds[" + bounds + "," + anchor + "]";
	}
}
