package com.tf.drawing.handler;

import com.tf.drawing.DrawingShape;
import com.tf.drawing.ShapeList;

/**
 * The record of the last change an action made to shapes (their fill, line or font colour):
 * what made it, on which document and shapes, and which kind of change it was. Made the current
 * handler, it refreshes the shapes changed; the action can be applied again to the shapes now
 * selected with {@link #repeat()}.
 */
public class ShapeChangeHandler extends BaseHandler {

	public static final int LINE = 1;
	public static final int FILL = 2;
	public static final int FONT = 3;

	private final Object source;
	private final Object document;
	private final ShapeList shapes;
	private final int changeType;

	public ShapeChangeHandler(Object source, Object document, ShapeList shapes, int changeType) {
		this.source = source;
		this.document = document;
		this.shapes = shapes == null ? new ShapeList() : shapes;
		this.changeType = changeType;
		this.target = this.shapes;
		this.active = true;
	}

	/** What made the change (the action). */
	public Object getSource() {
		return source;
	}

	public Object getDocument() {
		return document;
	}

	public ShapeList getShapes() {
		return shapes;
	}

	public int getChangeType() {
		return changeType;
	}

	/** Asks the views of the changed shapes to repaint. */
	public void refreshShapes() {
		for (int i = 0; i < shapes.getShapeCount(); i++) {
			DrawingShape s = shapes.getShape(i);
			s.refresh();
		}
	}

	/** Performs the action that made the change once more, when it is an enabled action. */
	public void repeat() {
		if (source instanceof javax.swing.Action && ((javax.swing.Action) source).isEnabled()) {
			((javax.swing.Action) source).actionPerformed(new java.awt.event.ActionEvent(source,
				java.awt.event.ActionEvent.ACTION_PERFORMED, "repeat"));
		}
	}
}
