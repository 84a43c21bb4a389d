/*
 * Reports whether the active frame's undo manager can redo, and false when no frame is active; the
 * private constructor leaves INSTANCE as the only object.
 */
package com.tf.calc.ui;

import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;

public class RedoAvailableCondition extends ActionBinding {

	public static final RedoAvailableCondition INSTANCE = new RedoAvailableCondition();
	
	private RedoAvailableCondition() {
		
	}

	public boolean isEnabled() {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		if (frame == null) {
			return false;
		} else {
			return frame.getActiveUndoManager().canRedo();
		}
	}
}
