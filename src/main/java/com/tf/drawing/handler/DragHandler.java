package com.tf.drawing.handler;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.tf.drawing.DrawingMainBean;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.IShapeList;
import com.tf.drawing.ShapeList;
import com.tf.drawing.undo.DrawingUndoBase;

/**
 * Drags shapes with the mouse. While the mouse moves, outlines of the shapes follow it; on
 * release {@link #skipIfReferenced()} moves the shapes by the distance dragged, as one undo step.
 * {@link #shapeMap} maps the drag image of each shape (a detached copy) to the shape itself.
 */
public class DragHandler extends TextHandler {

	/** Drag image (a copy not on any sheet) to the shape dragged. */
	protected Map shapeMap = new LinkedHashMap();

	protected MoveTool moveTool;

	private final Map startBounds = new IdentityHashMap();
	private Point dragSource;
	private Point dragPoint;

	public DragHandler() {
	}

	public DragHandler(MoveTool moveTool) {
		this.moveTool = moveTool;
		if (moveTool != null) {
			owner = moveTool.getOwner();
		}
	}

	/** The logical point the drag started at, or null when no drag is under way. */
	public Point getDragSource() {
		return dragSource == null ? null : new Point(dragSource);
	}

	/** Starts dragging the shapes from a logical point. */
	public void startDrag(DrawingMainBean bean, ShapeList shapes, Point start) {
		if (bean != null) {
			owner = bean;
		}
		shapeMap.clear();
		startBounds.clear();
		for (int i = 0; shapes != null && i < shapes.getShapeCount(); i++) {
			DrawingShape s = shapes.getShape(i);
			DrawingShape image = s.duplicate();
			image.setContainer(null);
			shapeMap.put(image, s);
			startBounds.put(s, s.getBounds());
		}
		if (shapeMap.isEmpty()) {
			return;
		}
		dragSource = new Point(start);
		dragPoint = new Point(start);
		active = true;
		updateRanges();
	}

	/** Starts dragging the selected shapes when no drag is under way. */
	public void mousePressed(MouseEvent e) {
		if (dragSource != null) {
			return;
		}
		IShapeList list = getShapes();
		if (list != null) {
			startDrag(owner, list.getSelectedShapes(), toLogical(e));
		}
	}

	public void mouseDragged(MouseEvent e) {
		if (dragSource == null) {
			return;
		}
		dragPoint = toLogical(e);
		updateRanges();
		fireChanged(DrawingChangeEvent.FEEDBACK);
	}

	public void mouseReleased(MouseEvent e) {
		if (dragSource == null) {
			return;
		}
		if (e != null) {
			dragPoint = toLogical(e);
		}
		Point d = getDelta();
		if (d.x != 0 || d.y != 0) {
			skipIfReferenced();
		}
		endDrag();
	}

	public void cancel() {
		endDrag();
		super.cancel();
	}

	/** The distance dragged, kept so that no shape goes left of column A or above row 1. */
	public Point getDelta() {
		if (dragSource == null || dragPoint == null) {
			return new Point();
		}
		int dx = dragPoint.x - dragSource.x;
		int dy = dragPoint.y - dragSource.y;
		for (Iterator it = startBounds.values().iterator(); it.hasNext();) {
			Rectangle r = (Rectangle) it.next();
			dx = Math.max(dx, -r.x);
			dy = Math.max(dy, -r.y);
		}
		return new Point(dx, dy);
	}

	/** Moves the dragged shapes by the distance dragged, as one undo step. */
	protected void skipIfReferenced() {
		Point d = getDelta();
		List shapes = new ArrayList(shapeMap.values());
		if (shapes.isEmpty()) {
			return;
		}
		DrawingUndoBase undo = getUndo();
		if (undo != null) {
			undo.beginRecord();
		}
		try {
			for (int i = 0; i < shapes.size(); i++) {
				DrawingShape s = (DrawingShape) shapes.get(i);
				Rectangle r = (Rectangle) startBounds.get(s);
				if (r != null) {
					s.setBounds(new Rectangle(r.x + d.x, r.y + d.y, r.width, r.height));
				}
			}
		} finally {
			if (undo != null) {
				undo.endRecord();
				undo.commit();
			}
		}
		fireChanged(DrawingChangeEvent.SHAPES);
	}

	private void updateRanges() {
		Point d = getDelta();
		clearRanges();
		for (Iterator it = startBounds.values().iterator(); it.hasNext();) {
			Rectangle r = new Rectangle((Rectangle) it.next());
			r.translate(d.x, d.y);
			addRange(r);
		}
	}

	private void endDrag() {
		boolean was = dragSource != null;
		dragSource = null;
		dragPoint = null;
		shapeMap.clear();
		startBounds.clear();
		clearRanges();
		active = false;
		if (was) {
			fireChanged(DrawingChangeEvent.FEEDBACK);
			if (moveTool != null) {
				moveTool.dragFinished(this);
			}
		}
	}
}
