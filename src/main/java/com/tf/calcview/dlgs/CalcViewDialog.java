package com.tf.calcview.dlgs;

import com.tf.calcview.CalcViewFrame;

/**
 * A dialog that edits settings of the frame's book: initControls fills its controls from the
 * book, and is called after pack and before the dialog is shown.
 */
public class CalcViewDialog extends BaseDialog {

	public CalcViewDialog(CalcViewFrame frame, boolean modal) {
		super(frame, modal);
	}

	/** Fills the controls from the settings they edit. */
	public void initControls() {
	}
}
