package com.tf.drawing;

/**
 * An element of the drawing layer for which a view builds a shape view.
 */
public interface DrawingElement extends Shape, ShapeElement {

	/** The kind of shape, one of the type codes of {@link DrawingConstants}. */
	int getShapeType();

	boolean isHidden();
}
