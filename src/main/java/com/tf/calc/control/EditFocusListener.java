/*
 * Focus listener for the formula edit pane. It refuses focus for locked cells while the view mode
 * is enabled, and otherwise keeps the pane's editing flag in step with focus changes. focusLost
 * stores whether the loss was temporary; focusGained reads that flag, then resets it.
 */
package com.tf.calc.control;

import com.tf.calc.ui.UiResources;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcedit.control.TextStyleControl;
import com.tf.calcedit.view.CalcEditTextPane;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.view.BaseBookView;
import com.tf.calcview.view.ViewModes;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.RangeList;
import com.tf.common.control.ActionButton;
import com.tf.common.control.MessageBox;
import com.tf.common.util.Platform;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class EditFocusListener
implements FocusListener
{
	private final FormulaEditPane host;

	EditFocusListener(FormulaEditPane pane)
	{
		this.host = pane;
	}

	public void focusGained(FocusEvent ev)
	{
		// When the mode is on and the active cell's style is locked, the edit is committed and
		// focus returns to the sheet. Message 52 is then shown, and the method exits before any
		// editing state changes.
		if( ViewModes.current.isEnabled())
		{
			BaseBookView bookView = (BaseBookView)FormulaEditPane.getApp(host).getSheetView();
			ActiveSheet activeSheet = bookView.getActiveSheet();
			RangeList activeRange = activeSheet.getSelection();
			if( activeSheet.getCellStyle(activeRange.getActiveRow(), activeRange.getActiveColumn()).isLocked())
			{
				// commit the edit
				host.commitEdit();

				// move focus back to the sheet
				FormulaEditPane.getApp(host).getSheetView().requestFocus();

				// show message
				CalcViewFrame frame = CalcViewRegistry.getCurrent();
				MessageBox.showMessage( frame.getBookView(), UiResources.getMessage(52), frame.getApplicationName(), 2);
				return;
			}
		}
		// On Mac the editing flag is left unchanged when focus comes back from an ActionButton.
		if (Platform.isMac())
		{
			// focus coming back from an action button is left to the input line
			if (ev.getOppositeComponent() instanceof ActionButton)
			return;
		}

		CalcSheetView sheetView = FormulaEditPane.getApp(host).getSheetView();
		if(sheetView == null)
			return;

		// The sheet view's edit pane is cleared with null only when neither the pane nor the sheet
		// is editing. After a temporary focus loss, the flag set in focusLost keeps the edit pane.
		if( !FormulaEditPane.isEditing(host) && !sheetView.isCellEditing())
		{
			CalcEditTextPane editor = null;
			sheetView.setEditPane(editor);
		}
		FormulaEditPane.setEditing(host, false);
		TextStyleControl.refresh();
	}

	public void focusLost(FocusEvent ev)
	{
		// A temporary loss is recorded as still editing, and a permanent loss as not editing.
		FormulaEditPane.setEditing(host, ev.isTemporary());
		TextStyleControl.refresh();
	}

}
