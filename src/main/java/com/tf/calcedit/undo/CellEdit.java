package com.tf.calcedit.undo;

import com.tf.calcedit.view.CalcEditTextPane;
import com.tf.ccdoc.ActiveSheet;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * The undo of a change made at a cell of a sheet (a defined name and the like). The subclass keeps
 * the data before the change; setNameIndex, called once the change is made, names the changed entry
 * and records the data after it (captureRedoData).
 */
public abstract class CellEdit extends AbstractUndoableEdit implements DocumentBound {

	protected CalcEditTextPane view;

	protected ActiveSheet document;

	protected int row;

	protected int column;

	protected int nameIndex = -1;

	protected CellEdit(CalcEditTextPane view, ActiveSheet document, int row, int column) {
		this.view = view;
		this.document = document;
		this.row = row;
		this.column = column;
	}

	public void setNameIndex(int index) {
		nameIndex = index;
		captureRedoData(index);
	}

	public int getNameIndex() {
		return nameIndex;
	}

	/** Records the data of entry index after the change. */
	public void captureRedoData(int index) {
	}

	public void undo() {
		super.undo();
		refresh();
	}

	public void redo() {
		super.redo();
		refresh();
	}

	private void refresh() {
		if (view != null) {
			view.repaint();
		}
	}

	public boolean belongsTo(ActiveSheet sheet) {
		return document == sheet;
	}
}
