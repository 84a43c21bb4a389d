package com.tf.drawing.handler;

/**
 * A handler of the drawing layer: a mode or gesture under way (selecting, moving, resizing,
 * drawing a new shape, editing a shape's text) that can be cancelled.
 */
public interface DrawingHandler {

	/** Stops the handler and undoes what it had not finished. */
	void cancel();
}
