/*
 * Applies a format to the current selection through the active sheet view. actionPerformed calls
 * applyFormatProtection on the inner sheet view and then returns focus to the view. The toolbar
 * icon path is fixed. The label comes from a UiResources long description, and the accelerator
 * from a formatting tooltip string.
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

public class CommaStyleAction extends AbstractCalcAction {
	public static final String ACTION_NAME = "CommaStyleAction";
	public static final CommaStyleAction INSTANCE = new CommaStyleAction(new ActionBinding[] {
		CalcViewCopyAction.INSTANCE,
		CalcViewPasteAction.INSTANCE,
		CalcViewItalicAction.INSTANCE,
		CalcViewWorksheetAction.INSTANCE,
		CalcViewUndoAction.INSTANCE,
		CalcViewDeleteAction.INSTANCE,
		CalcViewSelectAllAction.INSTANCE
	});
	
	public CommaStyleAction(ActionBinding[] actionBinding) {
		super(ACTION_NAME, actionBinding);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		final CalcWindow window = (CalcWindow) CalcViewRegistry.getActiveFrame();
		// With no active frame, nothing happens.
		if (window != null) {
			CalcSheetView view = (CalcSheetView)window.getBookView();
			// Formatting is applied through applyFormatProtection on the view's inner sheet view.
			view.getSheetView().applyFormatProtection();
			// Focus is handed back to the sheet view after formatting, so keyboard input continues
			// on the sheet.
			view.requestFocus();
		}
	}

	@Override
	protected String getIconPath() {
		return "com/tf/calc/images/calc_CommaStyle_18.png";
	}

	@Override
	protected String getText() {
		return UiResources.getLongDescription(99);
	}

	@Override
	protected String getAccelerator() {
		// The accelerator is read from the formatting-tooltip resource table, not from the
		// popup-menu table that other actions use.
		return UiResources.getFormattingToolTip(16);
	}
}
