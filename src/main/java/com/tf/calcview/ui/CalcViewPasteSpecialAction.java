package com.tf.calcview.ui;

import com.tf.calcview.edit.CVClipboard;

/**
 * Holds while the clipboard holds data copied from the sheet, which paste special needs.
 */
public final class CalcViewPasteSpecialAction extends ActionBinding {

	public static final CalcViewPasteSpecialAction INSTANCE = new CalcViewPasteSpecialAction();

	private CalcViewPasteSpecialAction() {
	}

	protected boolean isEnabled() {
		return hasDocument() && CVClipboard.clipboard.getContent() != null;
	}
}
