/*
 * Runs a CellShiftEdit for the active window and repaints the book view. If the edit throws an
 * EditException, the window's cell editor view handles it. When handleEditException returns true,
 * the active undo manager undoes the last step. The action has no label, icon or accelerator of
 * its own.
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

public class ColumnsAction extends AbstractCalcAction {
	public static final String ACTION_NAME = "ColumnAction";
	public static final ColumnsAction INSTANCE = new ColumnsAction(new ActionBinding[] {
		CalcViewCopyAction.INSTANCE,
		CalcViewPasteAction.INSTANCE
	});
	
	public ColumnsAction(ActionBinding[] actionBinding) {
		super(ACTION_NAME, actionBinding);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		final CalcWindow window = (CalcWindow)CalcViewRegistry.getActiveFrame();
		if(window != null) {
			try {
				CellShiftEdit cellShiftEdit = new CellShiftEdit(window);
				// The repaint runs only after execute returns without throwing.
				cellShiftEdit.execute();
				window.getBookView().repaint();
			} catch (EditException eee) {
				// The editor view is cast to CellEditorView, so the book view's editor view must
				// be of that type.
				CellEditorView ced = (CellEditorView) window.getBookView().getEditorView();
				if (ced.handleEditException(eee)) {
					// The undo runs only when the exception handler returns true.
					window.getActiveUndoManager().undo();
				}
			}
		}
	}

	@Override
	protected String getIconPath() {
		return null;
	}

	@Override
	protected String getText() {
		return null;
	}

	@Override
	protected String getAccelerator() {
		return null;
	}
}
