package com.tf.calcedit.undo;

import javax.swing.undo.CompoundEdit;

/**
 * A compound undo step around a change of the selection. The child edits are created and record
 * the state before the change (captureState, under its several names: addChildEdits, recordBefore,
 * saveBefore, ...); end() closes the step; after the change the children record the state to redo
 * to (captureRedoState, under finishEdits, recordAfter, saveAfter, ...). Undo and redo run the
 * children in reverse and in order.
 */
public abstract class UndoCompound extends CompoundEdit {

	protected UndoCompound() {
	}

	/** Creates the child edits and records the state before the change. */
	public abstract void captureState();

	/** Records the state after the change in the children. */
	public abstract void captureRedoState();

	public void addChildEdits() {
		captureState();
	}

	public void recordBefore() {
		captureState();
	}

	public void captureBefore() {
		captureState();
	}

	public void saveBefore() {
		captureState();
	}

	public void saveBeforeState() {
		captureState();
	}

	public void saveSourceState() {
		captureState();
	}

	public void storeBefore() {
		captureState();
	}

	public void finishEdits() {
		captureRedoState();
	}

	public void recordAfter() {
		captureRedoState();
	}

	public void captureAfter() {
		captureRedoState();
	}

	public void saveAfter() {
		captureRedoState();
	}

	public void saveAfterState() {
		captureRedoState();
	}

	public void saveDestinationState() {
		captureRedoState();
	}

	public void storeAfter() {
		captureRedoState();
	}

	/**
	 * Children are added while the step is recorded. A closed step takes no more edits, so an undo
	 * manager keeps the next step apart from it.
	 */
	public boolean addEdit(javax.swing.undo.UndoableEdit edit) {
		if (edit == null || !isInProgress()) {
			return false;
		}
		return super.addEdit(edit);
	}

	public boolean isSignificant() {
		return true;
	}

	/** The name of the step shown with Undo and Redo ("Bold", ...); null takes the last child's. */
	public String getName() {
		return null;
	}

	public String getPresentationName() {
		String n = getName();
		return n == null || n.length() == 0 ? super.getPresentationName() : n;
	}

	public String getUndoPresentationName() {
		String n = getName();
		return n == null || n.length() == 0 ? super.getUndoPresentationName()
				: javax.swing.UIManager.getString("AbstractUndoableEdit.undoText") + " " + n;
	}

	public String getRedoPresentationName() {
		String n = getName();
		return n == null || n.length() == 0 ? super.getRedoPresentationName()
				: javax.swing.UIManager.getString("AbstractUndoableEdit.redoText") + " " + n;
	}
}
