package com.tf.calcview.util;

import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;

import java.beans.PropertyChangeEvent;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * The undo manager of a frame: the edits of the book (and of the text being edited) in the order
 * they were made.
 */
public class CalcUndoManager extends UndoManager {

	public CalcUndoManager() {
		setLimit(100);
	}

	public synchronized boolean addEdit(UndoableEdit edit) {
		boolean added = super.addEdit(edit);
		fireStackModified();
		return added;
	}

	public synchronized void undo() {
		try {
			super.undo();
		} finally {
			fireStackModified();
		}
	}

	public synchronized void redo() {
		try {
			super.redo();
		} finally {
			fireStackModified();
		}
	}

	public synchronized void discardAllEdits() {
		super.discardAllEdits();
		fireStackModified();
	}

	/** Tells the active frame that what can be undone or redone changed (the undo and redo actions update). */
	protected void fireStackModified() {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		if (frame != null) {
			frame.propertyChange(new PropertyChangeEvent(this, "undoStackModified", null, null));
		}
	}

	/**
	 * Called before a sheet is deleted: the edits that belong to that sheet (those that are
	 * SheetAware, such as shape text changes) can no longer be undone or redone once the sheet is
	 * gone. Each is replaced by an empty step that undo and redo pass over, so the rest of the
	 * history keeps its order and position.
	 */
	public synchronized void addShapeUndo(Object sheet) {
		if (sheet == null) {
			return;
		}
		for (int i = 0; i < edits.size(); i++) {
			UndoableEdit e = edits.elementAt(i);
			if (e instanceof SheetAware && ((SheetAware) e).getSheet() == sheet) {
				boolean undone = e.canRedo();
				e.die();
				AbstractUndoableEdit gone = new AbstractUndoableEdit() {
					public boolean isSignificant() {
						return false;
					}
				};
				if (undone) {
					gone.undo();
				}
				edits.setElementAt(gone, i);
			}
		}
	}
}
