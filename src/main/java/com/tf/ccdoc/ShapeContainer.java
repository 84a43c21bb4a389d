package com.tf.ccdoc;

import java.util.ArrayList;

import com.tf.drawing.DrawingShape;

/**
 * A set of shapes of one sheet, kept with the cell their block was taken from (the origin).
 * Shapes are placed by their cell anchors; moving a set moves every anchor by the same number
 * of rows and columns.
 */
public class ShapeContainer {

	private final ArrayList shapes = new ArrayList();
	private ActiveSheet sheet;
	private int originRow;
	private int originColumn;

	public ShapeContainer() {
	}

	public ShapeContainer(ActiveSheet sheet) {
		this.sheet = sheet;
	}

	public ActiveSheet getSheet() {
		return sheet;
	}

	public void setSheet(ActiveSheet sheet) {
		this.sheet = sheet;
	}

	public int getOriginRow() {
		return originRow;
	}

	public int getOriginColumn() {
		return originColumn;
	}

	public void setOrigin(int row, int column) {
		this.originRow = row;
		this.originColumn = column;
	}

	public int getShapeCount() {
		return shapes.size();
	}

	public DrawingShape getShape(int index) {
		return (DrawingShape) shapes.get(index);
	}

	public boolean contains(DrawingShape shape) {
		return shapes.contains(shape);
	}

	public void add(DrawingShape shape) {
		if (shape != null && !shapes.contains(shape)) {
			shapes.add(shape);
		}
	}

	public void removeShape(DrawingShape shape) {
		shapes.remove(shape);
	}

	/** Returns the anchor of a shape of this set, or null if it has no cell anchor. */
	protected static ShapeAnchor anchorOf(DrawingShape shape) {
		Object conv = shape.getConverter();
		if (conv instanceof CoordinateConverter) {
			return ((CoordinateConverter) conv).getAnchor();
		}
		return null;
	}

	/** Moves one shape by rows and columns and puts it on the given sheet. */
	protected static void moveShape(DrawingShape shape, ActiveSheet target, int rows, int columns) {
		ShapeAnchor anchor = anchorOf(shape);
		if (target != null) {
			shape.setSheet(target);
		}
		if (anchor != null) {
			shape.setConverter(new CoordinateConverter(target, anchor.moved(rows, columns)));
		}
	}

	/**
	 * Returns the shapes whose top left cell lies in the range, as a new set with the range's top
	 * left cell as origin. With cut set they are taken out of this set.
	 */
	public ShapeContainer extract(ActiveSheet from, CcDocumentRowRange range, boolean cut) {
		ShapeContainer part = new ShapeContainer(from);
		part.setOrigin(range.getFirstRow(), range.getFirstColumn());
		collect(part, range, cut);
		return part;
	}

	protected void collect(ShapeContainer part, CcDocumentRowRange range, boolean cut) {
		for (int i = 0; i < getShapeCount(); i++) {
			DrawingShape s = getShape(i);
			ShapeAnchor a = anchorOf(s);
			if (a != null && a.startsIn(range)) {
				part.add(s);
			}
		}
		if (cut) {
			for (int i = 0; i < part.getShapeCount(); i++) {
				removeShape(part.getShape(i));
			}
		}
	}

	/** Returns a set of copies of these shapes, with the same sheet and origin. */
	public ShapeContainer duplicate() {
		ShapeContainer copy = new ShapeContainer(sheet);
		copyInto(copy);
		return copy;
	}

	protected void copyInto(ShapeContainer copy) {
		copy.setOrigin(originRow, originColumn);
		for (int i = 0; i < getShapeCount(); i++) {
			copy.add(getShape(i).duplicate());
		}
	}

	/**
	 * Moves the set so that its origin lands on the given cell of the target sheet. With select
	 * set the shapes are made the active ones.
	 */
	public void offset(ActiveSheet target, int column, int row, boolean select) {
		int rows = row - originRow;
		int columns = column - originColumn;
		for (int i = 0; i < getShapeCount(); i++) {
			moveShape(getShape(i), target, rows, columns);
		}
		if (target != null) {
			sheet = target;
		}
		setOrigin(row, column);
		if (select) {
			setSelected(true);
		}
	}

	/**
	 * Adds the shapes of another set to this one. Each gets this set's sheet and, when the sheet is
	 * known, a fresh shape id of that sheet.
	 */
	public void merge(ShapeContainer other, int sourceSheetIndex) {
		if (other == null) {
			return;
		}
		for (int i = 0; i < other.getShapeCount(); i++) {
			DrawingShape s = other.getShape(i);
			if (sheet != null) {
				s.setSheet(sheet);
				sheet.reserveShapeId();
				s.setShapeId(sheet.getReservedShapeId());
			}
			add(s);
		}
	}

	/** Puts back shapes taken out before (for instance a copy kept for undo). */
	public void restore(ShapeContainer backup) {
		if (backup == null) {
			return;
		}
		for (int i = 0; i < backup.getShapeCount(); i++) {
			DrawingShape s = backup.getShape(i);
			if (sheet != null) {
				s.setSheet(sheet);
			}
			add(s);
		}
	}

	public void setSelected(boolean selected) {
		for (int i = 0; i < getShapeCount(); i++) {
			getShape(i).setActive(selected);
		}
	}
}
