package com.tf.drawing.handler;

import java.awt.event.MouseEvent;

import com.tf.drawing.DrawingShape;
import com.tf.drawing.IShapeList;
import com.tf.drawing.SelectionPart;
import com.tf.drawing.ShapeList;

/**
 * Moves the selected shapes with the mouse. The drag itself is done by the select tool's text
 * handler when it is a {@link DragHandler} (so the host's checks apply), else by a drag handler
 * of its own.
 */
public class MoveHandler extends SelectionHandler {

	private final DragHandler drag;

	public MoveHandler(SelectTool tool, SelectionPart part) {
		super(tool, part);
		TextHandler t = tool == null ? null : tool.getTextHandler();
		drag = t instanceof DragHandler ? (DragHandler) t : new DragHandler();
	}

	public TextHandler getTextHandler() {
		return drag;
	}

	public void mousePressed(MouseEvent e) {
		active = true;
		IShapeList list = getShapes();
		if (list == null) {
			return;
		}
		ShapeList selected = list.getSelectedShapes();
		DrawingShape shape = getShape();
		if (shape != null && selected.getShapeCount() == 0) {
			DrawingShape root = shape.getRootShape() != null ? shape.getRootShape() : shape;
			selected.add(root);
		}
		drag.setOwner(owner);
		drag.startDrag(owner, selected, toLogical(e));
	}

	public void mouseDragged(MouseEvent e) {
		drag.mouseDragged(e);
	}

	public void mouseReleased(MouseEvent e) {
		drag.mouseReleased(e);
		finish();
	}

	public void cancel() {
		drag.cancel();
		super.cancel();
		finish();
	}

	/** The shape under the drag, or null when nothing is dragged. */
	public Object getTarget() {
		return drag.getDragSource() == null ? null : getShape();
	}
}
