/*
 * Routes a generic delete command to the delete action that fits the current selection on the
 * active sheet: whole sheet, whole columns, whole rows, or cells. Routing calls the chosen
 * action's actionPerformed with the same event, so those actions' shared instances do the work. A
 * dialogInvoker flag is also kept and published through a DialogInvoker property change whenever
 * its value changes.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcedit.action.EditAction;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewDeleteAction;
import com.tf.calcview.ui.CalcViewItalicAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.ccdoc.RangeList;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;

public class DeleteAction extends EditAction {
	public static final DeleteAction INSTANCE =
		new DeleteAction(
			new ActionBinding[] {
				CalcViewCopyAction.INSTANCE,
				CalcViewPasteAction.INSTANCE,
				CalcViewItalicAction.INSTANCE,
				CalcViewDeleteAction.INSTANCE,
				CalcViewWorksheetAction.INSTANCE,
				CalcViewUndoAction.INSTANCE,
				CalcViewSelectAllAction.INSTANCE
			});

	/**
	 * Starts false and is changed only through setDialogInvoker.
	 */
	private boolean dialogInvoker = false;

	public DeleteAction(ActionBinding[] actionBindings) {
		super(actionBindings);
	}

	public void actionPerformed(ActionEvent e) {
		CalcWindow calcWin = (CalcWindow) CalcViewRegistry.getActiveFrame();

		if (calcWin != null) {
			// The selection is read before the label test. That test casts the event source to
			// AbstractButton, so this action expects to be fired from a button or menu item.
			RangeList selectionModel = ((CalcSheetView)calcWin.getBookView()).getActiveSheet().getSelectedRanges();
			// an invoker labelled with "..." always opens the delete cells dialog
			if (((AbstractButton) e.getSource()).getText().indexOf("...")>-1) {
				DeleteCellAction.INSTANCE.actionPerformed(e);
			} else {
				// Checks run from the widest selection to the narrowest, so an entire-sheet
				// selection is handled before the column and row tests are reached.
				if (selectionModel.isEntireSheet()) {
					DeleteAllAction.INSTANCE.actionPerformed(e);
				} else if (selectionModel.isEntireColumns()) {
					DeleteColAction.INSTANCE.actionPerformed(e);
				} else if (selectionModel.isEntireRows()) {
					DeleteRowAction.INSTANCE.actionPerformed(e);
				} else {
					// Any other selection falls back to the delete cells dialog, the same as an
					// invoker labelled with an ellipsis.
					DeleteCellAction.INSTANCE.actionPerformed(e);
				}
			}
		}    	
	}

	protected String getText() {
		return UiResources.getLongDescription(35);
	}

	protected String getDescription() {
		return UiResources.getMenuItem(30);
	}
	
	public void setDialogInvoker(boolean value) {
		boolean oldValue = this.dialogInvoker;
		this.dialogInvoker = value;

		boolean newValue = this.dialogInvoker;
		// Listeners are notified only when the value actually changes; setting the same value
		// twice fires one event, not two.
		if (oldValue != newValue) {
			firePropertyChange("DialogInvoker", oldValue ? Boolean.TRUE : Boolean.FALSE, newValue
					? Boolean.TRUE
					: Boolean.FALSE);
		}
	}

	public boolean isDialogInvoker() {
		return this.dialogInvoker;
	}
}
