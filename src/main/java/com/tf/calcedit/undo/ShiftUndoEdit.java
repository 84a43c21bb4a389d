package com.tf.calcedit.undo;

import com.tf.ccdoc.RangeList;

import javax.swing.undo.UndoableEdit;

/**
 * The undo of an insert, delete or move of cells: it collects one edit per shift step (addEdit)
 * and the selection to show once the shift is redone (setSelection).
 */
public interface ShiftUndoEdit extends UndoableEdit {

	void setSelection(RangeList selection);
}
