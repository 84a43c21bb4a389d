package com.tf.ccdoc;

import com.tf.drawing.DrawingShape;

/**
 * A group of shapes moved or copied together between sheet drawings (cut, copy and paste of
 * shapes and of cell blocks with their shapes). A copy remembers the group it was made from.
 * The selection model and render context of the views are passed through untouched.
 */
public class ShapeGroup extends ShapeContainer {

	private ShapeGroup original;

	public ShapeGroup() {
		this.original = this;
	}

	public ShapeGroup(ActiveSheet sheet) {
		super(sheet);
		this.original = this;
	}

	/** The group this one was copied from; a group that is no copy returns itself. */
	public ShapeGroup getOriginal() {
		return original;
	}

	/**
	 * Copies the shapes whose top left cell lies in the range. The copy's original is the group of
	 * the shapes copied; its origin is the range's top left cell.
	 */
	public ShapeGroup copyRange(Object selectionModel, CcDocumentRowRange range, boolean keepIds) {
		ShapeGroup originals = new ShapeGroup(getSheet());
		originals.setOrigin(range.getFirstRow(), range.getFirstColumn());
		collect(originals, range, false);
		return originals.copyFor(selectionModel, keepIds);
	}

	/** Returns a copy of this group whose original is this group. */
	public ShapeGroup copyFor(Object selectionModel, boolean keepIds) {
		ShapeGroup copy = new ShapeGroup(getSheet());
		copyInto(copy);
		copy.original = this;
		return copy;
	}

	public ShapeContainer duplicate() {
		return copyFor(null, true);
	}

	/** Moves the group so that its origin lands on the given cell. */
	public void moveTo(Object selectionModel, int row, int column, boolean select) {
		offset(getSheet(), column, row, select);
	}

	/** Puts the group's shapes on the sheet of the given drawing. */
	public void attachTo(Object selectionModel, Object drawing) {
		if (drawing instanceof ShapeContainer) {
			ActiveSheet target = ((ShapeContainer) drawing).getSheet();
			for (int i = 0; i < getShapeCount(); i++) {
				moveShape(getShape(i), target, 0, 0);
			}
			if (target != null) {
				setSheet(target);
			}
		}
	}

	/** Adds the shapes of the group to this drawing. */
	public void addShape(ShapeGroup group, Object renderContext) {
		merge(group, -1);
	}

	/** Takes the shapes of the group out of this drawing. */
	public void removeShape(ShapeGroup group) {
		if (group == null) {
			return;
		}
		DrawingShape[] taken = new DrawingShape[group.getShapeCount()];
		for (int i = 0; i < taken.length; i++) {
			taken[i] = group.getShape(i);
		}
		for (int i = 0; i < taken.length; i++) {
			removeShape(taken[i]);
		}
	}

	/** Same as {@link #removeShape(ShapeGroup)}. */
	public void remove(ShapeGroup group) {
		removeShape(group);
	}

	public void setHighlighted(boolean highlighted) {
		setSelected(highlighted);
	}
}
