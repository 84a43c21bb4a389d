package com.tf.drawing;

/**
 * A shape whose text can be read and replaced.
 */
public interface ShapeElement extends ShapeModel {

	ShapeText getText();

	void setText(ShapeText text);
}
