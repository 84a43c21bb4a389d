package com.tf.calc.undo;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CommentRecord;
import com.tf.ccdoc.RangeCollector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;

/**
 * Undoes/redoes changes of the comment: add removed.
 */
public class CommentUndoEdit extends AbstractUndoableEdit implements
		com.tf.calcedit.undo.SheetBoundEdit {
	/**
	 * The types.
	 */
	public static final boolean ADD_COMMENT = true, REMOVE_COMMENT = false;

	/**
	 * The object and parameters of interest in this edit.
	 */
	private RangeCollector comments;

	/**
	 * The same instance is removed and added back across undo and redo.
	 */
	private CommentRecord comment;

	private boolean adding;

	// ///////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * The constructor.
	 * 
	 * @param comments
	 *            the comment collection
	 * @param comment
	 *            the comment
	 * @param adding
	 *            the change indicator
	 */
	public CommentUndoEdit(RangeCollector comments, CommentRecord comment,
			boolean adding) {
		this.comments = comments;
		this.comment = comment;
		this.adding = adding;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// UndoableEdit
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Undoes the comment add/remove.
	 */
	public final void undo() throws CannotUndoException {
		super.undo();

		// ADD_COMMENT means undo removes the comment and redo adds it again. REMOVE_COMMENT
		// reverses both.
		if (adding) {
			comments.removeComment(comment);
		} else {
			comments.addComment(comment);
		}
	}

	/**
	 * Redoes the comment add/remove.
	 */
	public final void redo() throws CannotUndoException {
		super.redo();

		if (adding) {
			comments.addComment(comment);
		} else {
			comments.removeComment(comment);
		}
	}

	// every sheet matches
	public final boolean belongsTo(ActiveSheet sheet) {
		// The argument is compared with itself, so this returns true for any sheet, null included.
		return sheet == sheet;
	}

	public final String getPresentationName() {
		// Gives "CommentAdd" or "Comment Remove"; only the remove case has a space.
		return "Comment" + (adding ? "Add" : " Remove");
	}

}
