package com.tf.drawing;

/**
 * A shape tied to the cells of a sheet.
 */
public interface AnchoredShape {

	/**
	 * Works out again the rows and columns the shape covers from its current pixel bounds, after
	 * the shape was moved or resized in pixels.
	 */
	void resetRows();
}
