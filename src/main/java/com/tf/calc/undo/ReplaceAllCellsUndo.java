package com.tf.calc.undo;

import com.tf.calc.doc.SheetDocument;
import com.tf.calc.view.CellEditorView;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.RangeList;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

/**
 * One undo step for a run of cell changes (a replace of all matches, a document update): the
 * undo of each changed cell, undone in reverse and redone in order. Undo and redo select the
 * ranges that were selected when the run started and repaint the view.
 */
public class ReplaceAllCellsUndo extends CompoundEdit implements com.tf.calcedit.undo.SheetBoundEdit {

	private static final long serialVersionUID = 1L;

	private final CellEditorView view;

	private final SheetDocument sheet;

	private final RangeList selection;

	public ReplaceAllCellsUndo(CellEditorView view, SheetDocument sheet, RangeList selection) {
		this.view = view;
		this.sheet = sheet;
		this.selection = selection == null ? null : (RangeList) selection.clone();
	}

	/** Children may also be added after the step was closed. */
	public boolean addEdit(UndoableEdit edit) {
		if (edit == null) {
			return false;
		}
		if (isInProgress()) {
			return super.addEdit(edit);
		}
		edits.addElement(edit);
		return true;
	}

	public int getEditCount() {
		return edits.size();
	}

	public void undo() throws CannotUndoException {
		super.undo();
		refresh();
	}

	public void redo() throws CannotRedoException {
		super.redo();
		refresh();
	}

	private void refresh() {
		if (selection != null && sheet != null) {
			sheet.setSelection((RangeList) selection.clone());
		}
		if (view != null) {
			view.repaint();
		}
	}

	public boolean belongsTo(ActiveSheet as) {
		return sheet == as;
	}

	public boolean isSignificant() {
		return !edits.isEmpty();
	}

	public String getPresentationName() {
		return "Replace";
	}
}
