/*
 * Extends CVPageSetupAction and overrides only createDialog, which builds a PageSetupDialog for
 * the active frame. All other behaviour comes from the superclass. The constructor is protected,
 * so code outside the package and subclasses uses the shared INSTANCE.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.dlgs.PageSetupDialog;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.action.CVPageSetupAction;
import com.tf.calcview.dlgs.CVPageSetupDialog;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;

/**
 * Action for displaying the page setup dialog.
 * 
 */
public class PageSetupAction extends CVPageSetupAction {

	public static final String NAME = "PageSetupAction";
	public static final PageSetupAction INSTANCE =
			new PageSetupAction(new ActionBinding[]{CalcViewCopyAction.INSTANCE, CalcViewPasteAction.INSTANCE,
					CalcViewWorksheetAction.INSTANCE, CalcViewUndoAction.INSTANCE, CalcViewSelectAllAction.INSTANCE});
	
	protected PageSetupAction(ActionBinding bindings[]) {
		super(bindings);
	}

	/** 
	 * @see com.tf.calcview.action.CVPageSetupAction#createDialog()
	 */
	protected CVPageSetupDialog createDialog() {
		// The same active frame is passed twice, once cast to CalcWindow, so it must be a
		// CalcWindow or the cast throws ClassCastException.
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		
		return new PageSetupDialog((CalcWindow)frame, frame, true);
	}
}
