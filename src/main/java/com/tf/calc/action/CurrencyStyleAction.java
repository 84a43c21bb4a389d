/*
 * Applies a format to the current selection through the active sheet view. actionPerformed calls
 * applyFormatRow on the inner sheet view and then gives focus back to the view. The icon file name
 * is not fixed; it comes from CurrencySymbols at each call. The label and accelerator come from
 * UiResources.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewDeleteAction;
import com.tf.calcview.ui.CalcViewItalicAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;

import java.awt.event.ActionEvent;

public class CurrencyStyleAction extends AbstractCalcAction {    
	public static final String ACTION_NAME = "CurrencyStyleAction";
	public static final CurrencyStyleAction INSTANCE = new CurrencyStyleAction(new ActionBinding[] {
		CalcViewCopyAction.INSTANCE,
		CalcViewPasteAction.INSTANCE,
		CalcViewItalicAction.INSTANCE,
		CalcViewWorksheetAction.INSTANCE,
		CalcViewUndoAction.INSTANCE,
		CalcViewDeleteAction.INSTANCE,
		CalcViewSelectAllAction.INSTANCE
	});
	
	public CurrencyStyleAction(ActionBinding[] actionBinding) {
		super(ACTION_NAME, actionBinding);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		final CalcWindow window = (CalcWindow) CalcViewRegistry.getActiveFrame();
		// With no active frame, nothing happens.
		if (window != null) {
			CalcSheetView view = (CalcSheetView)window.getBookView();
			// Formatting is applied through applyFormatRow on the view's inner sheet view.
			view.getSheetView().applyFormatRow();
			// Focus returns to the sheet view after the format is applied.
			view.requestFocus();
		}
	}

	protected String getIconPath() {
		// The icon depends on CurrencySymbols. Its file name is appended to the images folder, so
		// the returned value is "com/tf/calc/images/" followed by that name.
		String iconname = com.tf.xcom.ccformat.format.CurrencySymbols.getIconFileName();
		return new StringBuffer("com/tf/calc/images/").append(iconname).toString();
	}

	protected String getText() {
		return UiResources.getLongDescription(97);
	}

	protected String getAccelerator() {
		// The accelerator is read from the formatting-tooltip resource table.
		return UiResources.getFormattingToolTip(14);
	}
}
