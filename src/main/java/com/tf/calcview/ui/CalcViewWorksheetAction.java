package com.tf.calcview.ui;

/**
 * Holds while no cell or text box is being edited, so that commands working on the sheet
 * (sheets, fills, structure, page setup) may run.
 */
public final class CalcViewWorksheetAction extends ActionBinding {

	public static final CalcViewWorksheetAction INSTANCE = new CalcViewWorksheetAction();
	public static final ActionBinding BINDING = INSTANCE;
	public static final CalcViewWorksheetAction instance = INSTANCE;

	private CalcViewWorksheetAction() {
	}

	protected boolean isEnabled() {
		return hasBookView() && !isEditing();
	}
}
