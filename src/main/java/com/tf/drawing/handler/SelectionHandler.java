package com.tf.drawing.handler;

import com.tf.drawing.DrawingMainBean;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.SelectionPart;

/**
 * A mouse handler of the selection tools: started by the select tool on the part of a shape
 * that was pressed (its target, a {@link SelectionPart}), or drawing and editing shapes. Its text
 * handler paints the feedback of its gesture over the view.
 */
public abstract class SelectionHandler extends MouseHandler {

	protected SelectTool tool;

	protected SelectionHandler() {
	}

	protected SelectionHandler(DrawingMainBean owner) {
		super(owner);
	}

	protected SelectionHandler(SelectTool tool, SelectionPart part) {
		super(tool == null ? null : tool.getOwner());
		this.tool = tool;
		this.target = part;
	}

	public SelectTool getTool() {
		return tool;
	}

	/** The handler that paints this handler's feedback and edits text, or null. */
	public TextHandler getTextHandler() {
		return null;
	}

	/** The part pressed, or null. */
	public SelectionPart getPart() {
		return target instanceof SelectionPart ? (SelectionPart) target : null;
	}

	/** The shape the handler works on, or null. */
	public DrawingShape getShape() {
		SelectionPart p = getPart();
		return p == null ? null : p.getShape();
	}
}
