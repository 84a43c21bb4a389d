package com.tf.drawing.handler;

import javax.swing.JComponent;

import com.tf.drawing.IShapeList;
import com.tf.drawing.SelectionPart;

/**
 * The surface the drawing tools work on: the component the shapes are shown in, the shapes of
 * the current sheet, their selection and the part of a selected shape last pressed.
 */
public interface DrawingCanvas {

	/** The component whose coordinates the tools use. */
	JComponent getCanvas();

	/** The shapes of the current sheet, or null when no sheet is open. */
	IShapeList getCurrentContainer();

	ShapeSelectionHandler.SelectionModel getSelectionModel();

	SelectionPart getActivePart();

	void setActivePart(SelectionPart part);

	/** Called by a tool when a handler starts or ends its gesture (null when it ended). */
	void setTrackingHandler(ShapeHandler handler);

	/** Tells the host that the shapes or their selection changed. */
	void fireDrawingChanged(int type);
}
