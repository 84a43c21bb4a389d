package com.tf.calcview;

/**
 * The window the current command works on.
 */
public final class CalcViewContext {

	private CalcViewContext() {
	}

	public static CalcViewFrame getActiveFrame() {
		return CalcViewRegistry.getActiveFrame();
	}
}
