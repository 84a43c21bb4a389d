package com.tf.calcedit.undo;

import com.tf.calcedit.doc.EditableSheet;
import com.tf.calcedit.view.CalcEditTextPane;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.RangeList;

import javax.swing.undo.CompoundEdit;

/**
 * The undo of an insert, delete, move or fill of cells on one sheet: one child edit per shift step,
 * undone in reverse. Undo selects the ranges selected before the edit; redo selects the result
 * selection (setResultSelection / setSelection) or, without one, the same ranges.
 */
public class SheetEditUndo extends CompoundEdit implements ShiftUndoEdit, DocumentBound {

	protected CalcEditTextPane view;

	protected EditableSheet document;

	/** What the edit did (the shift code of its first step). */
	protected byte postEditSelectState;

	private RangeList currentState;

	private RangeList resultSelection;

	public SheetEditUndo(CalcEditTextPane view, EditableSheet document, byte postEditSelectState,
			RangeList currentState) {
		this.view = view;
		this.document = document;
		this.postEditSelectState = postEditSelectState;
		this.currentState = currentState == null ? null : (RangeList) currentState.clone();
	}

	public void setResultSelection(RangeList selection) {
		resultSelection = selection == null ? null : (RangeList) selection.clone();
	}

	public void setSelection(RangeList selection) {
		setResultSelection(selection);
	}

	public RangeList getResultSelection() {
		return resultSelection;
	}

	/**
	 * Children are added while the step is recorded; a closed step takes no more edits, so the undo
	 * manager keeps the next step apart from it. The last child is read from the list itself: a
	 * subclass may give lastEdit() another meaning (a typed last child).
	 */
	public boolean addEdit(javax.swing.undo.UndoableEdit edit) {
		if (edit == null || !isInProgress()) {
			return false;
		}
		javax.swing.undo.UndoableEdit last = edits.isEmpty() ? null : edits.lastElement();
		if (isInProgress() && last != null && last.addEdit(edit)) {
			return true;
		}
		if (isInProgress() && last != null && edit.replaceEdit(last)) {
			edits.removeElementAt(edits.size() - 1);
		}
		edits.addElement(edit);
		return true;
	}

	public String getPresentationName() {
		return edits.isEmpty() ? "" : edits.lastElement().getPresentationName();
	}

	public String getUndoPresentationName() {
		return edits.isEmpty() ? javax.swing.UIManager.getString("AbstractUndoableEdit.undoText")
				: edits.lastElement().getUndoPresentationName();
	}

	public String getRedoPresentationName() {
		return edits.isEmpty() ? javax.swing.UIManager.getString("AbstractUndoableEdit.redoText")
				: edits.lastElement().getRedoPresentationName();
	}

	public void undo() {
		super.undo();
		select(currentState);
	}

	public void redo() {
		super.redo();
		select(resultSelection != null ? resultSelection : currentState);
	}

	private void select(RangeList ranges) {
		if (ranges != null && document instanceof ActiveSheet) {
			((ActiveSheet) document).setSelection((RangeList) ranges.clone());
		}
		if (view != null) {
			view.repaint();
		}
	}

	public boolean belongsTo(ActiveSheet sheet) {
		return document == sheet;
	}
}
