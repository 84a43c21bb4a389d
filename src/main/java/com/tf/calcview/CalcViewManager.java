package com.tf.calcview;

/**
 * Gives the parts of the view the window that is active.
 */
public final class CalcViewManager {

	private CalcViewManager() {
	}

	public static CalcViewFrame getActive() {
		return CalcViewRegistry.getActiveFrame();
	}
}
