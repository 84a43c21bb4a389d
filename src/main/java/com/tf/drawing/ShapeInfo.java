package com.tf.drawing;

/**
 * What a view knows about a shape: the shape and the text it shows.
 */
public class ShapeInfo {

	private final DrawingShape shape;

	public ShapeInfo(DrawingShape shape) {
		this.shape = shape;
	}

	public DrawingShape getShape() {
		return shape;
	}

	/** The text of the shape, or null when it shows none. */
	public ShapeText getTextFormat() {
		return shape == null ? null : shape.getText();
	}

	public boolean hasText() {
		return getTextFormat() != null;
	}
}
