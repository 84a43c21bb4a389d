/*
 * Disables its binding only when the active frame's selection is a RangeList whose lock state
 * reports locked; with no active frame, or with a selection of another type, it stays enabled.
 */
package com.tf.calc.ui;

import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.ccdoc.RangeList;

public class SelectionLockedCondition extends ActionBinding {
	
	public static final ActionBinding INSTANCE = new SelectionLockedCondition();
	
	private SelectionLockedCondition() {
		
	}

	public boolean isEnabled() {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		if (frame == null) {
			return true;
		} else {
			Object selection = frame.getSelection();
			// The instanceof test comes first, so the cast never sees a non-RangeList selection; a
			// null selection fails instanceof and counts as enabled.
			if (selection instanceof RangeList && ((RangeList) selection).getLockState().isLocked()) {
				return false;
			}
			return true;
		}
	}
}
