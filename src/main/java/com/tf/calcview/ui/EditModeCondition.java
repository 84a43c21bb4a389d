package com.tf.calcview.ui;

/**
 * Holds while no cell or text box is being edited. Updated when the input mode changes; the
 * worksheet binding follows it.
 */
public final class EditModeCondition extends ActionBinding {

	public static final EditModeCondition INSTANCE = new EditModeCondition();

	private EditModeCondition() {
	}

	protected boolean isEnabled() {
		return !isEditing();
	}

	public void update() {
		super.update();
		CalcViewWorksheetAction.INSTANCE.update();
		CalcViewFontAction.INSTANCE.update();
	}
}
