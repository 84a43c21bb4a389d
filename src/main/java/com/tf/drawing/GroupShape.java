package com.tf.drawing;

import java.awt.Rectangle;

/**
 * A group of shapes handled as one. The children keep their anchors as rectangles in twips in
 * the group's own coordinate frame ({@link #GROUP_ANCHOR}); that frame is stretched over the
 * group's bounds, so moving or resizing the group moves and resizes its children.
 */
public class GroupShape extends DrawingShape {

	private ShapeList children = new ShapeList();

	public GroupShape() {
		super(DrawingConstants.TYPE_NOT_PRIMITIVE);
	}

	/** Groups the shapes: the group takes their joint bounds and each keeps its place in it. */
	public GroupShape(ShapeList shapes) {
		this();
		Rectangle all = null;
		for (int i = 0; i < shapes.getShapeCount(); i++) {
			Rectangle r = shapes.getShape(i).getBounds();
			all = all == null ? r : all.union(r);
		}
		if (all == null) {
			all = new Rectangle();
		}
		putProperty(GROUP_ANCHOR, pixelsToTwips(all));
		for (int i = 0; i < shapes.getShapeCount(); i++) {
			DrawingShape s = shapes.getShape(i);
			Rectangle r = s.getBounds();
			addChild(s);
			s.putProperty(ANCHOR, pixelsToTwips(r));
		}
	}

	public boolean isGroup() {
		return true;
	}

	public int getChildCount() {
		return children.getShapeCount();
	}

	public DrawingShape getChild(int index) {
		return children.getShape(index);
	}

	/** The children, bottom first. */
	public ShapeList getChildren() {
		return children;
	}

	public void addChild(DrawingShape shape) {
		children.add(shape);
		shape.setParent(this);
		if (getContainer() != null) {
			shape.setContainer(getContainer());
		}
	}

	public void removeChild(DrawingShape shape) {
		children.removeShape(shape);
		if (shape.getParent() == this) {
			shape.setParent(null);
		}
	}

	public void setContainer(Object container) {
		super.setContainer(container);
		for (int i = 0; i < getChildCount(); i++) {
			getChild(i).setContainer(container);
		}
	}

	/** A group without an anchor of its own covers its children. */
	public Rectangle getBounds() {
		if (getAnchor() != null) {
			return super.getBounds();
		}
		Object f = getProperty(GROUP_ANCHOR);
		if (f instanceof Rectangle) {
			return twipsToPixels((Rectangle) f);
		}
		Rectangle all = null;
		for (int i = 0; i < getChildCount(); i++) {
			Rectangle r = getChild(i).getBounds();
			all = all == null ? r : all.union(r);
		}
		return all == null ? new Rectangle() : all;
	}

	private Rectangle frame() {
		Object f = getProperty(GROUP_ANCHOR);
		if (f instanceof Rectangle && ((Rectangle) f).width > 0 && ((Rectangle) f).height > 0) {
			return (Rectangle) f;
		}
		return null;
	}

	/** Pixel bounds of a child rectangle given in the group's frame. */
	Rectangle toGroupBounds(Rectangle child) {
		Rectangle frame = frame();
		if (frame == null || getAnchor() == null) {
			return twipsToPixels(child);
		}
		Rectangle g = super.getBounds();
		double sx = g.width / (double) frame.width;
		double sy = g.height / (double) frame.height;
		int x1 = g.x + (int) Math.round((child.x - frame.x) * sx);
		int y1 = g.y + (int) Math.round((child.y - frame.y) * sy);
		int x2 = g.x + (int) Math.round((child.x + child.width - frame.x) * sx);
		int y2 = g.y + (int) Math.round((child.y + child.height - frame.y) * sy);
		return new Rectangle(x1, y1, x2 - x1, y2 - y1);
	}

	/** The rectangle in the group's frame of child pixel bounds. */
	Rectangle toFrameRect(Rectangle pixels) {
		Rectangle frame = frame();
		if (frame == null || getAnchor() == null) {
			return pixelsToTwips(pixels);
		}
		Rectangle g = super.getBounds();
		double sx = g.width == 0 ? 1 : frame.width / (double) g.width;
		double sy = g.height == 0 ? 1 : frame.height / (double) g.height;
		int x1 = frame.x + (int) Math.round((pixels.x - g.x) * sx);
		int y1 = frame.y + (int) Math.round((pixels.y - g.y) * sy);
		int x2 = frame.x + (int) Math.round((pixels.x + pixels.width - g.x) * sx);
		int y2 = frame.y + (int) Math.round((pixels.y + pixels.height - g.y) * sy);
		return new Rectangle(x1, y1, x2 - x1, y2 - y1);
	}

	/** A copy with copies of the children. */
	public DrawingObject copy() {
		GroupShape c = (GroupShape) super.copy();
		c.children = new ShapeList();
		for (int i = 0; i < getChildCount(); i++) {
			DrawingShape child = (DrawingShape) getChild(i).copy();
			c.children.add(child);
			child.setParent(c);
		}
		return c;
	}
}
