package com.tf.drawing.handler;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import com.tf.drawing.DrawingMainBean;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.ShapeView;

/**
 * The active handler while the text of a shape is edited in place: cells cannot be edited
 * meanwhile, a frame is shown around the shape, and a press outside the shape (or cancel) ends
 * the editing.
 */
public class ShapeEditHandler extends TextHandler {

	private final DrawingShape shape;

	public ShapeEditHandler(DrawingMainBean owner, DrawingShape shape) {
		super(owner);
		this.shape = shape;
		this.target = shape;
	}

	public DrawingShape getShape() {
		return shape;
	}

	public void activate(java.awt.Component view) {
		super.activate(view);
		frame();
	}

	private void frame() {
		if (shape != null) {
			Rectangle r = shape.getBounds();
			r.grow(3, 3);
			setRange(r);
		}
	}

	public void mousePressed(MouseEvent e) {
		if (shape == null || !shape.getBounds().contains(toLogical(e))) {
			ShapeView v = shape == null || getViewport() == null ? null : getViewport().getShapeView(shape);
			if (v != null) {
				v.endTextEdit(); // the typed text goes into the shape
			}
			clearRanges();
			finish();
		}
	}

	public void cancel() {
		clearRanges();
		super.cancel();
		finish();
	}
}
