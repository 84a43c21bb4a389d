/*
 * Moves the active window to the sheet that book.getPreviousSheetIndex gives for the active sheet.
 * The view selects it and the frame gets an "activeSheet" property event. The view then takes the
 * focus back.
 */
package com.tf.calcview.action;

import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.CalcBook;

import java.awt.event.ActionEvent;

/**
 * Shows the previous sheet that is not hidden (Ctrl+Page Up). Nothing happens at the last visible sheet.
 */
public class CVPrevVisibleSheetAction extends AbstractCalcAction {

	public static final String NAME = "prevVisibleSheet";

	public static final CVPrevVisibleSheetAction INSTANCE = new CVPrevVisibleSheetAction(
			new ActionBinding[] { CalcViewWorksheetAction.INSTANCE });

	protected CVPrevVisibleSheetAction(ActionBinding[] bindings) {
		super(NAME, bindings);
	}

	public void actionPerformed(ActionEvent e) {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		BaseBookView view = frame == null ? null : frame.getBookView();
		CalcBook book = frame == null ? null : frame.getBook();
		// Nothing happens without a book or a visible view.
		if (view == null || book == null || !view.isVisible()) {
			return;
		}
		int index = book.getActiveSheetIndex();
		int target = book.getPreviousSheetIndex(index);
		// Only a different index changes the sheet; when it equals the active one, the method ends
		// without an event.
		if (target != index) {
			view.selectSheet(target);
			// Old index first, new index second, both boxed as Integer.
			frame.propertyChange(new CalcPropertyEvent(view, "activeSheet", new Integer(index), new Integer(target)));
			view.requestFocus();
		}
	}

	protected String getMenuText() {
		return "Previous Sheet";
	}

	protected String getIconPath() {
		return null;
	}
}
