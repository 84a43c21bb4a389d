package com.tf.drawing;

import java.awt.Rectangle;

import com.tf.ccdoc.CoordinateConverter;
import com.tf.ccdoc.ShapeAnchor;

/**
 * The cell anchor a view works out for a shape it is about to place, with the logical pixel
 * bounds it was made from.
 */
public class ClientAnchor {

	private final CoordinateConverter converter;
	private final Rectangle bounds;

	public ClientAnchor(CoordinateConverter converter, Rectangle bounds) {
		this.converter = converter;
		this.bounds = bounds == null ? null : new Rectangle(bounds);
	}

	public CoordinateConverter getConverter() {
		return converter;
	}

	public ShapeAnchor getAnchor() {
		return converter == null ? null : converter.getAnchor();
	}

	public Rectangle getBounds() {
		return bounds == null ? null : new Rectangle(bounds);
	}

	/** Places the shape at this anchor. */
	public void applyTo(DrawingShape shape) {
		if (converter != null) {
			shape.setConverter(converter.clone());
		} else if (bounds != null) {
			shape.setBounds(bounds);
		}
	}
}
