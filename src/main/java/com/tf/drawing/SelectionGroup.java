package com.tf.drawing;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * The selection of one shape: the shape, and the state of a drag that started on it.
 */
public class SelectionGroup {

	/** Whether a drag is under way and the point it started at. */
	public static class DragState {

		private boolean active;
		private Point anchor;

		public boolean isActive() {
			return active;
		}

		public void setActive(boolean active) {
			this.active = active;
			if (!active) {
				anchor = null;
			}
		}

		public Point getAnchor() {
			return anchor == null ? null : new Point(anchor);
		}

		public void setAnchor(Point anchor) {
			this.anchor = anchor == null ? null : new Point(anchor);
		}
	}

	private final DrawingShape shape;
	private final DragState dragState = new DragState();

	public SelectionGroup(DrawingShape shape) {
		this.shape = shape;
	}

	public DrawingShape getShape() {
		return shape;
	}

	public DragState getDragState() {
		return dragState;
	}

	/** The shape's logical pixel bounds. */
	public Rectangle getBounds() {
		return shape == null ? new Rectangle() : shape.getBounds();
	}
}
