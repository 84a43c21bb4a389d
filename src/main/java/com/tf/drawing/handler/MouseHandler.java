package com.tf.drawing.handler;

import com.tf.drawing.DrawingMainBean;

/**
 * A handler driven by the mouse: it gets the press, drags and release of one gesture (or of
 * several, for handlers that finish on a double click). Enter finishes it with the last mouse
 * event.
 */
public abstract class MouseHandler extends ShapeHandler {

	protected MouseHandler() {
	}

	protected MouseHandler(DrawingMainBean owner) {
		super(owner);
	}

	/** Ends the gesture and tells the mouse support the handler is done. */
	protected void finish() {
		active = false;
		ShapeSelectionHandler h = getSelectionHandler();
		if (h != null) {
			h.handlerFinished(this);
		}
	}
}
