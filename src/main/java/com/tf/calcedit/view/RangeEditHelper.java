package com.tf.calcedit.view;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.RangeList;

/**
 * Applies the pending cell entry of a sheet (a formula kept while a range was picked) to the
 * cells of a selection, and shows them.
 */
public class RangeEditHelper {

	protected final CalcBook book;
	protected final CalcEditBookView view;

	public RangeEditHelper(CalcBook book, CalcEditBookView view) {
		this.book = book;
		this.view = view;
	}

	public void apply(RangeList selection) {
		ActiveSheet sheet = view == null ? null : view.getActiveSheet();
		if (sheet == null || selection == null) {
			return;
		}
		CalcEditTextPane pane = view.getMasterView();
		if (pane != null && view.isEditing()) {
			String text = pane.getTextControl().getText();
			view.cancelEdit();
			try {
				pane.applyFormulaWithUndo((RangeList) selection.clone(), text, true, false);
			} catch (Exception e) {
				view.handleException(e);
			}
		}
		view.repaintPanes();
	}
}
