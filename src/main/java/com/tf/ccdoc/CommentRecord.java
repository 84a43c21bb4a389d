package com.tf.ccdoc;

import com.tf.drawing.DrawingShape;
import com.tf.drawing.IShapeList;

/**
 * The record of a cell comment: the cell, the option flags, the author and the id of the text
 * box shape that shows the comment. Only the low 10 bits of the shape id are kept. The shape
 * carries the record as its {@link #KEY} property.
 */
public class CommentRecord {

	/** Shape property that links a comment shape to its record. */
	public static final String KEY = "commentRecord";
	/** Same key as {@link #KEY}. */
	public static final String PROPERTY_KEY = KEY;
	/** Shape property marking a lock removed only while the comment shape is hidden. */
	public static final String HIDDEN_LOCK = "commentHiddenLock";

	/** Option flag: the comment box is always shown. */
	public static final int OPTION_SHOWN = 0x0002;

	private static final int SHAPE_ID_MASK = 0x3ff;

	private int shapeId;
	private int row;
	private int column;
	private int options;
	private String author;

	public CommentRecord(int shapeId, int row, int column, String author) {
		this.shapeId = shapeId & SHAPE_ID_MASK;
		this.row = row;
		this.column = column;
		this.author = author == null ? "" : author;
	}

	public CommentRecord(int shapeId, int row, int column, int options) {
		this(shapeId, row, column, "");
		this.options = options;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	public void setPosition(int row, int column) {
		this.row = row;
		this.column = column;
	}

	public int getShapeId() {
		return shapeId;
	}

	public void setShapeId(int shapeId) {
		this.shapeId = shapeId & SHAPE_ID_MASK;
	}

	public int getOptions() {
		return options;
	}

	public void setOptions(int options) {
		this.options = options;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author == null ? "" : author;
	}

	/** Returns the text kept in the record itself: the author. */
	public String getText() {
		return author;
	}

	public boolean isVisible() {
		return (options & OPTION_SHOWN) != 0;
	}

	public void setVisible(boolean visible) {
		options = visible ? options | OPTION_SHOWN : options & ~OPTION_SHOWN;
	}

	/** Same as {@link #isVisible()}. */
	public boolean isShown() {
		return isVisible();
	}

	/**
	 * Returns the shape of this comment in the list: the shape whose {@link #KEY} property is this
	 * record, otherwise the first shape whose id matches in the low 10 bits. Returns null if none.
	 */
	public DrawingShape findShape(IShapeList shapes) {
		if (shapes == null) {
			return null;
		}
		int n = shapes.getShapeCount();
		DrawingShape byId = null;
		for (int i = 0; i < n; i++) {
			DrawingShape s = shapes.getShape(i);
			if (s == null) {
				continue;
			}
			if (s.getProperty(KEY) == this) {
				return s;
			}
			if (byId == null && (int) (s.getShapeId() & SHAPE_ID_MASK) == shapeId) {
				byId = s;
			}
		}
		return byId;
	}

	/** Same as {@link #findShape(IShapeList)}. */
	public DrawingShape getShape(IShapeList shapes) {
		return findShape(shapes);
	}

	public String toString() {
		return "Comment[" + row + "," + column + " shape " + shapeId + "]";
	}
}
