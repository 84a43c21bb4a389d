package com.tf.drawing;

/**
 * A drawing object that can belong to a group.
 */
public class BaseShape extends DrawingObject {

	private GroupShape parent;

	public BaseShape() {
	}

	/** The group this shape belongs to, or null for a shape of the sheet itself. */
	public GroupShape getParent() {
		return parent;
	}

	void setParent(GroupShape parent) {
		this.parent = parent;
	}

	/** True when the shape belongs to a group. */
	public boolean isGrouped() {
		return parent != null;
	}

	/** The outermost group that holds this shape, or the shape itself when it is in no group. */
	public DrawingShape getRootShape() {
		BaseShape s = this;
		while (s.parent != null) {
			s = s.parent;
		}
		return s instanceof DrawingShape ? (DrawingShape) s : null;
	}

	public DrawingObject copy() {
		BaseShape c = (BaseShape) super.copy();
		c.parent = null;
		return c;
	}
}
