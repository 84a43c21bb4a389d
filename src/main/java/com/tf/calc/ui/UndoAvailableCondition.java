/*
 * Reports whether the active frame's undo manager can undo, and false when no frame is active; the
 * private constructor leaves INSTANCE as the only object.
 */
package com.tf.calc.ui;

import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;

public class UndoAvailableCondition extends ActionBinding {

	public static final UndoAvailableCondition INSTANCE = new UndoAvailableCondition();
	
	private UndoAvailableCondition() {
		
	}
	
	public boolean isEnabled() {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		if (frame == null) {
			return false;
		} else {
			return frame.getActiveUndoManager().canUndo();
		}
	}

}
