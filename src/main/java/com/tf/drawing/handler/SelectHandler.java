package com.tf.drawing.handler;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import com.tf.drawing.DrawingShape;
import com.tf.drawing.IShapeList;
import com.tf.drawing.SelectionPart;

/**
 * Selects shapes with the mouse: a click with Shift or Ctrl on a shape adds it to the selection
 * or takes it out; a drag over empty space selects the shapes that lie wholly inside the
 * rectangle dragged (added to the selection with Shift or Ctrl).
 */
public class SelectHandler extends SelectionHandler {

	private final TextHandler band;
	private Point start;

	public SelectHandler(SelectTool tool) {
		this(tool, null);
	}

	public SelectHandler(SelectTool tool, SelectionPart part) {
		super(tool, part);
		band = new TextHandler(owner);
	}

	public TextHandler getTextHandler() {
		if (start != null) {
			return band;
		}
		TextHandler t = tool == null ? null : tool.getTextHandler();
		if (t != null && t.getOwner() == null) {
			t.setOwner(owner);
		}
		return t;
	}

	public void mousePressed(MouseEvent e) {
		SelectionPart part = target instanceof SelectionPart ? (SelectionPart) target : null;
		DrawingShape shape = part == null ? null : part.getShape();
		if (shape != null) {
			DrawingShape root = shape.getRootShape() != null ? shape.getRootShape() : shape;
			root.setActive(!root.isActive());
			fireChanged(DrawingChangeEvent.SELECTION);
			return;
		}
		start = toLogical(e);
		band.setRange(new Rectangle(start));
		active = true;
	}

	public void mouseDragged(MouseEvent e) {
		if (start == null) {
			return;
		}
		band.setRange(span(start, toLogical(e)));
		fireChanged(DrawingChangeEvent.FEEDBACK);
	}

	public void mouseReleased(MouseEvent e) {
		if (start != null) {
			Rectangle r = e == null ? null : span(start, toLogical(e));
			start = null;
			band.clearRanges();
			if (r != null && (r.width > 2 || r.height > 2)) {
				select(r, e.isShiftDown() || e.isControlDown());
			}
		}
		finish();
	}

	public void cancel() {
		start = null;
		band.clearRanges();
		super.cancel();
		finish();
	}

	/** Selects the shapes inside the logical rectangle. */
	protected void select(Rectangle r, boolean add) {
		IShapeList list = getShapes();
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.getShapeCount(); i++) {
			DrawingShape s = list.getShape(i);
			boolean inside = !s.isHidden() && r.contains(s.getBounds());
			if (inside) {
				s.setActive(true);
			} else if (!add) {
				s.setActive(false);
			}
		}
		fireChanged(DrawingChangeEvent.SELECTION);
	}
}
