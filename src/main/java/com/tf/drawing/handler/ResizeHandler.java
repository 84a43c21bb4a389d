package com.tf.drawing.handler;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import com.tf.drawing.DrawingShape;
import com.tf.drawing.SelectionPart;
import com.tf.drawing.undo.DrawingUndoBase;

/**
 * Resizes a selected shape by one of its eight handles (part codes 0 to 7), or rotates it by its
 * rotation handle (part code 8). The shape follows the mouse; the release makes the change one
 * undo step and cancel puts the shape back.
 */
public class ResizeHandler extends SelectionHandler {

	private DrawingShape shape;
	private Rectangle startBounds;
	private Point startPoint;
	private boolean recording;

	public ResizeHandler(SelectTool tool, SelectionPart part) {
		super(tool, part);
	}

	/** The shape being resized, or null when no resize is under way. */
	public Object getTarget() {
		return active ? shape : null;
	}

	public void mousePressed(MouseEvent e) {
		shape = getShape();
		if (shape == null) {
			return;
		}
		startBounds = shape.getBounds();
		startPoint = toLogical(e);
		active = true;
	}

	public void mouseDragged(MouseEvent e) {
		if (!active || shape == null) {
			return;
		}
		if (!recording) {
			DrawingUndoBase undo = getUndo();
			if (undo != null) {
				undo.beginRecord();
			}
			recording = true;
		}
		Point p = toLogical(e);
		SelectionPart part = getPart();
		int code = part == null ? SelectionPart.HANDLE_BOTTOM_RIGHT : part.getPartCode();
		if (code == SelectionPart.ROTATE) {
			double cx = startBounds.getCenterX();
			double cy = startBounds.getCenterY();
			double angle = Math.toDegrees(Math.atan2(p.y - cy, p.x - cx)) + 90;
			if (e.isShiftDown()) {
				angle = Math.round(angle / 15) * 15;
			}
			angle = ((angle % 360) + 360) % 360;
			shape.setRotation(angle);
		} else {
			shape.setBounds(resize(startBounds, code, p.x - startPoint.x, p.y - startPoint.y));
		}
		fireChanged(DrawingChangeEvent.SHAPES);
	}

	public void mouseReleased(MouseEvent e) {
		if (active && e != null && shape != null && recording) {
			mouseDragged(e);
		}
		if (recording) {
			DrawingUndoBase undo = getUndo();
			if (undo != null) {
				undo.endRecord();
				undo.commit();
			}
			recording = false;
		}
		active = false;
		finish();
	}

	public void cancel() {
		if (recording) {
			DrawingUndoBase undo = getUndo();
			if (undo != null) {
				undo.cancel();
			}
			recording = false;
		}
		super.cancel();
		finish();
	}

	/** New bounds after moving the edges of a handle by dx, dy; never negative, never left of 0. */
	static Rectangle resize(Rectangle r, int code, int dx, int dy) {
		int x1 = r.x;
		int y1 = r.y;
		int x2 = r.x + r.width;
		int y2 = r.y + r.height;
		if (code == 0 || code == 6 || code == 7) {
			x1 += dx;
		}
		if (code == 2 || code == 3 || code == 4) {
			x2 += dx;
		}
		if (code == 0 || code == 1 || code == 2) {
			y1 += dy;
		}
		if (code == 4 || code == 5 || code == 6) {
			y2 += dy;
		}
		Rectangle n = new Rectangle(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
		if (n.x < 0) {
			n.width += n.x;
			n.x = 0;
		}
		if (n.y < 0) {
			n.height += n.y;
			n.y = 0;
		}
		n.width = Math.max(1, n.width);
		n.height = Math.max(1, n.height);
		return n;
	}
}
