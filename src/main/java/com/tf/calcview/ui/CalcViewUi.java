package com.tf.calcview.ui;

/**
 * The shared parts of the view's user interface.
 */
public final class CalcViewUi {

	/** The status bars of all frames (each StatusBarBase adds itself). */
	public static final UiUpdater statusBar = new UiUpdater();

	private CalcViewUi() {
	}
}
