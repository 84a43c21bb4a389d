/*
 * Moves the active window to the sheet that book.getNextSheetIndex gives for the active sheet. The
 * view then selects that sheet and the frame gets an "activeSheet" property event with the old and
 * new indexes. Focus goes back to the view.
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
 * Shows the next sheet that is not hidden (Ctrl+Page Down). Nothing happens at the last visible sheet.
 */
public class CVNextVisibleSheetAction extends AbstractCalcAction {

	public static final String NAME = "nextVisibleSheet";

	public static final CVNextVisibleSheetAction INSTANCE = new CVNextVisibleSheetAction(
			new ActionBinding[] { CalcViewWorksheetAction.INSTANCE });

	protected CVNextVisibleSheetAction(ActionBinding[] bindings) {
		super(NAME, bindings);
	}

	public void actionPerformed(ActionEvent e) {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		BaseBookView view = frame == null ? null : frame.getBookView();
		CalcBook book = frame == null ? null : frame.getBook();
		// A missing or hidden view, or no book, does nothing.
		if (view == null || book == null || !view.isVisible()) {
			return;
		}
		int index = book.getActiveSheetIndex();
		int target = book.getNextSheetIndex(index);
		// The same index back means there is no sheet to move to; then no selection, event or
		// focus change happens.
		if (target != index) {
			view.selectSheet(target);
			// The event's old and new values are the sheet indexes as Integer objects.
			frame.propertyChange(new CalcPropertyEvent(view, "activeSheet", new Integer(index), new Integer(target)));
			view.requestFocus();
		}
	}

	protected String getMenuText() {
		return "Next Sheet";
	}

	protected String getIconPath() {
		return null;
	}
}
