package com.tf.calcview.ui;

/**
 * Always holds. Its update() is called after a change that may affect any action (such as
 * removing a sheet's protection) and updates every binding.
 */
public final class CalcViewRefreshAction extends ActionBinding {

	public static final CalcViewRefreshAction INSTANCE = new CalcViewRefreshAction();

	private CalcViewRefreshAction() {
	}

	protected boolean isEnabled() {
		return true;
	}

	/** Updates every binding. */
	public void update() {
		UiStateManager.INSTANCE.update();
	}
}
