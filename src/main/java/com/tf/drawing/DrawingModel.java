package com.tf.drawing;

/**
 * A document that holds shapes: a sheet with its drawing layer.
 */
public interface DrawingModel {

	/** All shapes of the document, in z-order (the last one is drawn on top). */
	IShapeList getShapeList();
}
