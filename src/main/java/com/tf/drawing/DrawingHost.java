package com.tf.drawing;

/**
 * A sheet seen from the drawing actions: its drawing (the shape list) and the document (book) it
 * belongs to.
 */
public interface DrawingHost {

	IShapeList getDrawing();

	Object getDocument();
}
