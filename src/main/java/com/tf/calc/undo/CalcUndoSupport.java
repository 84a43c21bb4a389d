/*
 * Posts edits to the sheet view's undo support, paired with a SheetSwitchUndo in one compound.
 */
package com.tf.calc.undo;

import com.tf.calc.CalcDocumentView;
import com.tf.drawing.DrawingMainBean;
import com.tf.drawing.undo.DrawingUndoBase;

import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

public class CalcUndoSupport extends DrawingUndoBase {
	private CalcDocumentView owner;

	public CalcUndoSupport(CalcDocumentView view) {
		owner = view;
	}

	public DrawingMainBean getOwner() {
		return owner;
	}

	public void postCompoundEdit(UndoableEdit edit) {
		CompoundEdit compoundEdit = new CompoundEdit();
		compoundEdit.addEdit(edit);
		compoundEdit.addEdit(new SheetSwitchUndo());
		// The compound is closed before posting so nothing else joins it; undo runs the sheet
		// switch first, then the wrapped edit.
		compoundEdit.end();

		owner.getSheetView().getUndoSupport().postEdit(compoundEdit);
	}
}
