package com.tf.drawing;

/**
 * The model side of a shape as its views see it: the text it shows.
 */
public interface ShapeModel {

	/** The shape's text, or null when it has none. */
	ShapeText getText();
}
