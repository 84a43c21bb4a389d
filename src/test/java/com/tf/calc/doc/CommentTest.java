/*
 * Inserts a comment through InsertCommentAction in a new editor frame, checks its record, author
 * and note shape, then undoes, redoes and clears it through the Edit actions. Every call that
 * touches the frame runs on the event thread through onEdt, which keeps any throwable raised there
 * and rethrows it as an AssertionError on the test thread.
 */
package com.tf.calc.doc;

import static org.junit.Assert.*;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.tf.calc.Calc;
import com.tf.calc.action.DeleteCommentAction;
import com.tf.calc.action.InsertCommentAction;
import com.tf.calc.action.RedoAction;
import com.tf.calc.action.UndoAction;
import com.tf.calc.view.CalcSheetView;
import com.tf.ccdoc.CommentRecord;
import com.tf.ccdoc.RangeList;
import com.tf.common.manager.HelpManager;
import com.tf.common.manager.UserManager;
import com.tf.drawing.DrawingShape;

/** Insert>Comment and Edit>Clear>Comments in an editor window. */
public class CommentTest {

	private Calc calc;
	/**
	 * Set by onEdt's runnable on the event thread and read on the test thread after invokeAndWait
	 * returns.
	 */
	private Throwable failure;

	private void onEdt(final Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					r.run();
				} catch (Throwable t) {
					failure = t;
				}
			}
		});
		if (failure != null) {
			throw new AssertionError(failure);
		}
	}

	/**
	 * Only called from inside onEdt runnables, since it changes the view's selection.
	 */
	private void select(RangeList r) {
		((CalcSheetView) calc.getBookView()).getSheetView().setSelection(r);
	}

	@Test public void insertEditAndDeleteComment() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				calc = (Calc) HelpManager.getInstance().createNewDocument(Calc.EDITOR_ID, null);
			}
		});
		try {
			final SheetDocument s = calc.getDocument2();
			onEdt(new Runnable() {
				public void run() {
					// RangeList(2, 1) is B3; the comment is attached to that cell.
					select(new RangeList(2, 1));
					InsertCommentAction.instance.actionPerformed(null);
				}
			});
			CommentRecord c = s.getComments().getComment(2, 1);
			assertNotNull(c);
			assertEquals(1, s.getCommentList().size());
			String author = UserManager.getInstance().getUserName();
			assertEquals(author, c.getAuthor());
			DrawingShape note = c.getShape(s.getDrawingContainer());
			// A new note's text starts with the author's name, a colon and a newline.
			assertEquals(author + ":\n", note.getText().toString());
			// EditCommentAction ran: the note's text is being edited
			assertTrue(calc.getBookView().getEditorView().getShapeView(note).getEditor().isEditing());

			// Edit>Undo takes the note and its shape away, Redo brings them back
			onEdt(new Runnable() {
				public void run() {
					calc.getBookView().getEditorView().getShapeView(s.getComments().getComment(2, 1)
						.getShape(s.getDrawingContainer())).getEditor().setEditing(false);
					// Undo has to remove both the comment record and its drawing shape.
					UndoAction.INSTANCE.actionPerformed(null);
				}
			});
			assertNull(s.getComments().getComment(2, 1));
			assertEquals(0, s.getShapes().size());
			onEdt(new Runnable() {
				public void run() {
					RedoAction.instance.actionPerformed(null);
				}
			});
			// Redo restores the very same record object, not a copy with equal content.
			assertSame(c, s.getComments().getComment(2, 1));
			assertEquals(1, s.getShapes().size());

			onEdt(new Runnable() {
				public void run() {
					// A1:F6 covers B3, so clearing comments in the selection removes that note and
					// its shape.
					select(new RangeList(0, 0, 5, 5));
					DeleteCommentAction.INSTANCE.actionPerformed(null);
				}
			});
			assertNull(s.getComments().getComment(2, 1));
			assertEquals(0, s.getShapes().size());
		} finally {
			onEdt(new Runnable() {
				public void run() {
					// The frame is disposed on the event thread even when an assertion failed.
					calc.dispose();
				}
			});
		}
	}
}
