package com.tf.calcview.ui;

/**
 * Holds while something is selected that the clipboard commands can take.
 */
public final class CalcViewClipboardAction extends ActionBinding {

	public static final CalcViewClipboardAction INSTANCE = new CalcViewClipboardAction();

	private CalcViewClipboardAction() {
	}

	protected boolean isEnabled() {
		return getSelection() != null;
	}
}
