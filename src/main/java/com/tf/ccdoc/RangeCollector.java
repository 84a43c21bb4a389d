package com.tf.ccdoc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.undo.UndoableEditSupport;

import com.tf.calcview.util.CalcRangeUndoRecorder;
import com.tf.calcview.util.UndoRecorder;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.IShapeList;

/**
 * The cell comments of a sheet, found by cell, by range or by the shape that shows them.
 * Registered recorders that implement {@link Listener} hear of every comment added or removed,
 * so the changes can be undone.
 */
public class RangeCollector implements Cloneable {

	/** Told of comments added to or removed from a collector. */
	public interface Listener {

		void commentAdded(RangeCollector collector, CommentRecord comment);

		void commentRemoved(RangeCollector collector, CommentRecord comment);
	}

	private static final int SHAPE_ID_MASK = 0x3ff;

	private ArrayList comments = new ArrayList();
	private ArrayList recorders = new ArrayList();

	public RangeCollector() {
	}

	/** A recorder that turns the comment changes of collector into undoable edits on support. */
	public static CalcRangeUndoRecorder createRecorder(RangeCollector collector, UndoableEditSupport support) {
		return new CalcRangeUndoRecorder(collector, support);
	}

	public static UndoRecorder createUndoRecorder(RangeCollector collector, UndoableEditSupport support) {
		return createRecorder(collector, support);
	}

	public void addRecorder(UndoRecorder recorder) {
		if (recorder != null && !recorders.contains(recorder)) recorders.add(recorder);
	}

	public void removeRecorder(UndoRecorder recorder) { recorders.remove(recorder); }
	public void addUndoRecorder(UndoRecorder recorder) { addRecorder(recorder); }
	public void removeUndoRecorder(UndoRecorder recorder) { removeRecorder(recorder); }

	private void fire(CommentRecord c, boolean added) {
		Object[] rs = recorders.toArray();
		for (int i = 0; i < rs.length; i++) {
			if (rs[i] instanceof Listener) {
				if (added) ((Listener) rs[i]).commentAdded(this, c);
				else ((Listener) rs[i]).commentRemoved(this, c);
			}
		}
	}

	// ---- adding and removing ----

	/** Adds a comment; a comment already on its cell is replaced. */
	public void add(CommentRecord c) {
		if (c == null) return;
		CommentRecord old = get(c.getRow(), c.getColumn());
		if (old == c) return;
		if (old != null) remove(old);
		comments.add(c);
		fire(c, true);
	}

	public void addComment(CommentRecord c) { add(c); }

	public void remove(CommentRecord c) {
		if (comments.remove(c)) fire(c, false);
	}

	public void removeComment(CommentRecord c) { remove(c); }

	public void clear() {
		Object[] cs = comments.toArray();
		for (int i = 0; i < cs.length; i++) remove((CommentRecord) cs[i]);
	}

	/**
	 * Removes the comments whose cells lie in range, and their shapes from shapes when it is given.
	 * Removed comments are also put into removed when it is not null.
	 */
	public void removeRange(CcDocumentRowRange range, List removed, IShapeList shapes) {
		Object[] cs = comments.toArray();
		for (int i = 0; i < cs.length; i++) {
			CommentRecord c = (CommentRecord) cs[i];
			if (!range.contains(c.getRow(), c.getColumn())) continue;
			if (shapes != null) {
				DrawingShape s = c.findShape(shapes);
				if (s != null) shapes.removeShape(s);
			}
			remove(c);
			if (removed != null) removed.add(c);
		}
	}

	public void removeComments(CcDocumentRowRange range, List removed, IShapeList shapes) {
		removeRange(range, removed, shapes);
	}

	// ---- finding ----

	public int size() { return comments.size(); }
	public int getCount() { return comments.size(); }
	public boolean isEmpty() { return comments.isEmpty(); }
	public CommentRecord get(int index) { return (CommentRecord) comments.get(index); }

	/** The comment of the cell, or null. */
	public CommentRecord get(int row, int col) {
		for (int i = 0; i < comments.size(); i++) {
			CommentRecord c = get(i);
			if (c.getRow() == row && c.getColumn() == col) return c;
		}
		return null;
	}

	public CommentRecord getComment(int row, int col) { return get(row, col); }

	/** The comment shown by the shape (linked by the shape's property or by its id), or null. */
	public CommentRecord getComment(Object shape) {
		if (!(shape instanceof DrawingShape)) return null;
		DrawingShape s = (DrawingShape) shape;
		Object linked = s.getProperty(CommentRecord.KEY);
		if (linked instanceof CommentRecord && comments.contains(linked)) return (CommentRecord) linked;
		int id = (int) (s.getShapeId() & SHAPE_ID_MASK);
		for (int i = 0; i < comments.size(); i++) {
			if (get(i).getShapeId() == id) return get(i);
		}
		return null;
	}

	public CommentRecord getCommentForShape(Object shape) { return getComment(shape); }
	public CommentRecord findRange(Object shape) { return getComment(shape); }
	public CommentRecord find(Object shape) { return getComment(shape); }

	/** The comments whose cells lie in range. */
	public Iterator find(CcDocumentRowRange range) {
		return collect(range, null, null).iterator();
	}

	public Iterator findComments(CcDocumentRowRange range) { return find(range); }
	public Iterator iterator(CcDocumentRowRange range) { return find(range); }

	/** All comments, in the order they were added. */
	public Iterator iterator() { return new ArrayList(comments).iterator(); }
	public Iterator commentIterator() { return iterator(); }

	/**
	 * Collects the comments whose cells lie in range into list (a new list when it is null) and
	 * returns the list. context is not used.
	 */
	public List collect(CcDocumentRowRange range, List list, Object context) {
		if (list == null) list = new ArrayList();
		for (int i = 0; i < comments.size(); i++) {
			CommentRecord c = get(i);
			if (range == null || range.contains(c.getRow(), c.getColumn())) list.add(c);
		}
		return list;
	}

	/** A copy holding the same comment records, without recorders. */
	public Object clone() {
		try {
			RangeCollector rc = (RangeCollector) super.clone();
			rc.comments = new ArrayList(comments);
			rc.recorders = new ArrayList();
			return rc;
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
}
