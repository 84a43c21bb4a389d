/*
 * Runs a CellShiftEdit against the active window and repaints the book view. When the edit throws
 * an EditException, the window's cell editor view handles it. If that handler returns true, the
 * window's active undo manager reverts its latest edit. With no active frame nothing happens. The
 * action returns null for its short description, long description and icon.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.edit.CellShiftEdit;
import com.tf.calc.view.CellEditorView;
import com.tf.calcedit.exception.EditException;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;

import java.awt.event.ActionEvent;

public class RowsAction extends AbstractCalcAction {
    public static final String ACTION_NAME = "RowsAction";

    public static final RowsAction INSTANCE = new RowsAction(new ActionBinding[]{CalcViewCopyAction.INSTANCE, CalcViewPasteAction.INSTANCE});

    public RowsAction(ActionBinding[] d) {
        super(ACTION_NAME, d);
    }
	
	public void actionPerformed(ActionEvent pEvent) {
        CalcWindow xlsWnd = (CalcWindow)CalcViewRegistry.getActiveFrame();
        if(xlsWnd != null) {
            try {
                // The edit is built from the window and executes at once; the repaint runs only if
                // it completes without an exception.
                CellShiftEdit cellShiftEdit = new CellShiftEdit(xlsWnd);
                cellShiftEdit.execute();
                xlsWnd.getBookView().repaint();
            } catch(EditException ex) {
            	CellEditorView cellEditor = (CellEditorView) xlsWnd.getBookView().getEditorView();
            	// The cell editor view decides whether the failure calls for a rollback.
            	if (cellEditor.handleEditException(ex)) {
            		// Reverts the most recent edit held by the window's undo manager.
            		xlsWnd.getActiveUndoManager().undo();
            	}
            }
        }
	}

    // ---------------------------------------------------------------------
    //	Methods with key for dynamic multiple key binding
    // ---------------------------------------------------------------------
	protected String getShortDescription() {
		return null;
	}

	protected String getLongDescription() {
		return null;
	}

	protected String getIconPath() {
		return null;
	}

}
