package com.tf.calcview.action;

import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.view.BaseBookView;

import java.awt.event.ActionEvent;

/**
 * Shift+Tab: moves the active cell one cell to the left, inside the selection when it has more
 * than one cell (see {@link CVTabAction}).
 */
public class CVShiftTabAction extends AbstractCalcAction {

	public static final String NAME = "ShiftTabAction";

	public static final CVShiftTabAction INSTANCE = new CVShiftTabAction(
			new ActionBinding[] { CalcViewWorksheetAction.INSTANCE });

	protected CVShiftTabAction(ActionBinding[] bindings) {
		super(NAME, bindings);
	}

	public void actionPerformed(ActionEvent e) {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		BaseBookView view = frame == null ? null : frame.getBookView();
		if (view != null) {
			CVTabAction.moveActiveCell(frame, view, false);
		}
	}

	protected String getMenuText() {
		return "Previous Cell";
	}

	protected String getIconPath() {
		return null;
	}
}
