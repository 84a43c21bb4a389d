/*
 * Enables its binding unless the active book view is editing a cell whose text is non-empty and
 * lacks a leading "="; without an active frame or book view it reports enabled.
 */
package com.tf.calc.ui;

import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.view.BaseBookView;
import com.tf.calcedit.view.CalcEditTextPane;

public class CellEditNotFormulaCondition extends ActionBinding {
	
	public static final ActionBinding INSTANCE = new CellEditNotFormulaCondition();
	
	protected boolean isEnabled() {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		if (frame == null) {
			return true;
		}
		
		BaseBookView view = frame.getBookView();
		if (view == null) {
			return true;
		}
		
		String content = ((CalcEditTextPane) view.getCellEditor()).getEditModel().getText();
		
		// While editing, "abc" gives false, but "=A1" and an empty text give true; the text is
		// read before this check, so the cast above runs even when no cell is being edited.
		if (view.isEditing() && content.length() != 0 && !content.startsWith("=")) {
			return false;
		}
		
		return true;
	}
}
