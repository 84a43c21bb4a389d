/*
 * Applies a format to the current selection through the active sheet view. actionPerformed calls
 * applyFormatFill on the inner sheet view and then gives focus back to the view. The action has no
 * icon, label or accelerator.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewItalicAction;

import java.awt.event.ActionEvent;

public class DateStyleAction extends AbstractCalcAction {
	public static final String ACTION_NAME = "DateStyleAction";
	/**
	 * Shared instance, bound to the copy, paste and italic view actions.
	 */
	public static final DateStyleAction INSTANCE = new DateStyleAction(new ActionBinding[] {
		CalcViewCopyAction.INSTANCE,
		CalcViewPasteAction.INSTANCE,
		CalcViewItalicAction.INSTANCE
	});
	
	public DateStyleAction(ActionBinding[] actionBinding) {
		super(ACTION_NAME, actionBinding);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		final CalcWindow window = (CalcWindow) CalcViewRegistry.getActiveFrame();
		// With no active frame, nothing happens.
		if (window != null) {
			CalcSheetView view = (CalcSheetView)window.getBookView();
			// Formatting is applied through applyFormatFill on the view's inner sheet view.
			view.getSheetView().applyFormatFill();
			// Focus returns to the sheet view after formatting.
			view.requestFocus();
		}
	}

	@Override
	protected String getIconPath() {
		// this style does not have icon
		return null;
	}

	@Override
	protected String getText() {
		// this style does not have label text
		return null;
	}

	@Override
	protected String getAccelerator() {
		// this style does not have accelerator key
		return null;
	}
}
