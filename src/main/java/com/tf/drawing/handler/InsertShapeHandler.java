package com.tf.drawing.handler;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.Action;

import com.tf.drawing.AutoShape;
import com.tf.drawing.DrawingConstants;
import com.tf.drawing.DrawingDocument;
import com.tf.drawing.DrawingMainBean;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.IShapeList;
import com.tf.drawing.ImageInserter;
import com.tf.drawing.ShapeFormat;
import com.tf.drawing.undo.DrawingUndoBase;
import com.tf.drawing.util.ShapeUtils;

/**
 * Draws a new autoshape: the drag spans the shape (Shift keeps it square, or a line at a multiple
 * of 45 degrees); a click without a drag puts a shape of the default size there. The new shape
 * gets the document's autoshape defaults, is added as one undo step and becomes the only
 * selected shape. The handler then ends, and the action that started it is turned off.
 */
public class InsertShapeHandler extends SelectionHandler {

	/** Size in logical pixels of a shape put by a click. */
	public static final int DEFAULT_SIZE = 96;

	private final int shapeType;
	private final int presetIndex;
	private final Action action;
	private final TextHandler feedback;
	private Point start;
	private DrawingShape created;

	public InsertShapeHandler(DrawingMainBean owner, int shapeType) {
		this(owner, shapeType, -1, null);
	}

	/**
	 * @param presetIndex the preset of the autoshape gallery, -1 for none
	 * @param action      the toggle action that started the handler, turned off when it ends
	 */
	public InsertShapeHandler(DrawingMainBean owner, int shapeType, int presetIndex, Action action) {
		super(owner);
		this.shapeType = shapeType;
		this.presetIndex = presetIndex;
		this.action = action;
		feedback = new TextHandler(owner);
		feedback.setEllipse(shapeType == DrawingConstants.TYPE_ELLIPSE);
	}

	public int getShapeType() {
		return shapeType;
	}

	/** The shape drawn last, or null. */
	public DrawingShape getCreatedShape() {
		return created;
	}

	public TextHandler getTextHandler() {
		return feedback;
	}

	public void mousePressed(MouseEvent e) {
		if (e.getClickCount() > 1) {
			return;
		}
		start = toLogical(e);
		feedback.setRange(new Rectangle(start));
	}

	public void mouseDragged(MouseEvent e) {
		if (start == null) {
			return;
		}
		feedback.setRange(spanOf(toLogical(e), e.isShiftDown()));
		fireChanged(DrawingChangeEvent.FEEDBACK);
	}

	public void mouseReleased(MouseEvent e) {
		if (start == null) {
			return;
		}
		Rectangle r = e == null ? new Rectangle(start) : spanOf(toLogical(e), e.isShiftDown());
		start = null;
		feedback.clearRanges();
		if (r.width < 3 && r.height < 3) {
			int h = shapeType == DrawingConstants.TYPE_LINE ? 0 : DEFAULT_SIZE;
			r = new Rectangle(r.x, r.y, DEFAULT_SIZE, h);
		}
		created = insert(r);
		finish();
		if (created != null && shapeType == DrawingConstants.TYPE_TEXT_BOX) {
			ShapeSelectionHandler h = getSelectionHandler();
			if (h != null && h.tool() != null) {
				h.tool().editShape(created);
			}
		}
	}

	private Rectangle spanOf(Point p, boolean constrain) {
		int dx = p.x - start.x;
		int dy = p.y - start.y;
		if (constrain) {
			if (shapeType == DrawingConstants.TYPE_LINE) {
				if (Math.abs(dx) > 2 * Math.abs(dy)) {
					dy = 0;
				} else if (Math.abs(dy) > 2 * Math.abs(dx)) {
					dx = 0;
				} else {
					int m = Math.max(Math.abs(dx), Math.abs(dy));
					dx = dx < 0 ? -m : m;
					dy = dy < 0 ? -m : m;
				}
			} else {
				int m = Math.max(Math.abs(dx), Math.abs(dy));
				dx = dx < 0 ? -m : m;
				dy = dy < 0 ? -m : m;
			}
		}
		Rectangle r = span(start, new Point(start.x + dx, start.y + dy));
		if (r.x < 0) {
			r.width += r.x;
			r.x = 0;
		}
		if (r.y < 0) {
			r.height += r.y;
			r.y = 0;
		}
		return r;
	}

	/** Adds a new shape with the logical bounds to the current sheet; returns it. */
	protected DrawingShape insert(Rectangle bounds) {
		IShapeList list = getShapes();
		if (list == null) {
			return null;
		}
		AutoShape shape = new AutoShape(shapeType);
		if (presetIndex >= 0) {
			shape.putProperty(AutoShape.INDEX_KEY, Integer.valueOf(presetIndex));
		}
		DrawingDocument doc = owner == null ? null : owner.getDrawingDocument();
		if (shapeType != DrawingConstants.TYPE_TEXT_BOX && shapeType != DrawingConstants.TYPE_LINE) {
			ImageInserter.applyAutoShapeDefaults(doc, shape);
		}
		if (shape.getFormat() == null) {
			ShapeFormat f = new ShapeFormat(shapeType != DrawingConstants.TYPE_LINE);
			shape.putProperty(DrawingShape.FORMAT, f);
		}
		DrawingUndoBase undo = getUndo();
		if (undo != null) {
			undo.beginRecord();
		}
		try {
			ShapeUtils.deselectAll(list);
			list.add(shape);
			shape.setBounds(bounds);
			shape.setActive(true);
		} finally {
			if (undo != null) {
				undo.endRecord();
				undo.commit();
			}
		}
		return shape;
	}

	protected void finish() {
		if (action != null) {
			action.putValue(Action.SELECTED_KEY, Boolean.FALSE);
		}
		super.finish();
		fireChanged(DrawingChangeEvent.SELECTION);
	}

	public void cancel() {
		start = null;
		feedback.clearRanges();
		super.cancel();
		finish();
	}
}
