/*
 * Disables its binding only when the active frame's selection is a RangeList whose lock state
 * reports unlocked; with no frame or another selection type it stays enabled.
 */
package com.tf.calc.ui;

import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.ccdoc.RangeList;

public class SelectionUnlockedCondition extends ActionBinding {
	
	public static final ActionBinding INSTANCE = new SelectionUnlockedCondition();
	
	private SelectionUnlockedCondition() {
		
	}

	public boolean isEnabled() {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		if (frame == null) {
			return true;
		} else {
			Object selection = frame.getSelection();
			// Only isUnlocked is asked here, so a lock state that reports neither locked nor
			// unlocked would leave both this and the locked condition enabled.
			if (selection instanceof RangeList && ((RangeList) selection).getLockState().isUnlocked()) {
				return false;
			}
			return true;
		}
	}
}
