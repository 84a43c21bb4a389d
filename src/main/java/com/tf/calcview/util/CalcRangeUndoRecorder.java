package com.tf.calcview.util;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;
import javax.swing.undo.UndoableEditSupport;

import com.tf.ccdoc.CommentRecord;
import com.tf.ccdoc.RangeCollector;

/**
 * Records the comments added to or removed from a sheet's collector as undoable edits on an
 * undo support. Undoing an addition removes the comment again, undoing a removal puts it back.
 */
public class CalcRangeUndoRecorder implements UndoRecorder, RangeCollector.Listener {

	private final RangeCollector collector;
	private final UndoableEditSupport support;

	public CalcRangeUndoRecorder(RangeCollector collector, UndoableEditSupport support) {
		this.collector = collector;
		this.support = support;
	}

	public RangeCollector getCollector() {
		return collector;
	}

	public void record(UndoableEdit edit) {
		if (support != null && edit != null) {
			support.postEdit(edit);
		}
	}

	public void commentAdded(RangeCollector source, CommentRecord comment) {
		record(new CommentEdit(source, comment, true));
	}

	public void commentRemoved(RangeCollector source, CommentRecord comment) {
		record(new CommentEdit(source, comment, false));
	}

	/** One comment added to or removed from a collector. */
	static class CommentEdit extends AbstractUndoableEdit {

		private final RangeCollector target;
		private final CommentRecord comment;
		private final boolean added;

		CommentEdit(RangeCollector target, CommentRecord comment, boolean added) {
			this.target = target;
			this.comment = comment;
			this.added = added;
		}

		public void undo() throws CannotUndoException {
			super.undo();
			apply(!added);
		}

		public void redo() throws CannotRedoException {
			super.redo();
			apply(added);
		}

		private void apply(boolean add) {
			if (add) {
				target.add(comment);
			} else {
				target.remove(comment);
			}
		}

		public boolean isSignificant() {
			return true;
		}
	}
}
