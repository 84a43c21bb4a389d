/*
 * Starts print preview for the active window's book view. It checks that there is a view, that the
 * window is not already previewing and that the view can print, then tells the window
 * "beforePrint" and switches the window into preview mode.
 */
package com.tf.calcview.action;

import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.calcview.view.BaseBookView;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * File > Print Preview: puts the active window into preview mode (the window leaves it when it is
 * closed or the preview is ended).
 */
public class CVPrintPreviewAction extends AbstractCalcAction {

	public static final String NAME = "PrintPreviewAction";

	public static final CVPrintPreviewAction INSTANCE = new CVPrintPreviewAction(
			new ActionBinding[] { CalcViewWorksheetAction.INSTANCE });

	protected CVPrintPreviewAction(ActionBinding[] bindings) {
		super(NAME, bindings);
	}

	public void actionPerformed(ActionEvent e) {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		BaseBookView view = frame == null ? null : frame.getBookView();
		// Any of these conditions ends the action with nothing changed, so running it again while
		// previewing is ignored.
		if (view == null || frame.isPreviewMode() || !view.canPrint(true)) {
			return;
		}
		// The window receives "beforePrint" while it is still out of preview mode, before the
		// switch below.
		frame.propertyChange(new CalcPropertyEvent(view, "beforePrint", null, null));
		frame.setPreviewMode(true);
	}

	protected String getMenuText() {
		return "Print Preview";
	}

	protected int getMnemonic() {
		return KeyEvent.VK_V;
	}

	protected String getShortDescription() {
		return "Print Preview";
	}

	protected String getIconPath() {
		return "com/tf/common/images/common_PrintPreview_18.png";
	}
}
