package com.tf.drawing.handler;

import java.awt.event.MouseEvent;

import com.tf.drawing.DrawingShape;

/**
 * The current handler after a shape was selected with the mouse: a double click (or Enter)
 * starts editing the shape's text.
 */
public class DoubleClickShapeHandler extends DoubleClickHandler {

	private final SelectTool tool;
	private final DrawingShape shape;

	public DoubleClickShapeHandler(SelectTool tool, DrawingShape shape) {
		super(tool == null ? null : tool.getOwner());
		this.tool = tool;
		this.shape = shape;
		this.target = shape;
	}

	public DrawingShape getShape() {
		return shape;
	}

	/** True while the shape is still selected. */
	public boolean isShapeSelected() {
		return shape != null && shape.isActive();
	}

	protected void doubleClicked(MouseEvent e) {
		if (tool != null && isShapeSelected()) {
			tool.editShape(shape);
		}
	}
}
