package com.tf.calcview.dlgs;

import com.tf.calcview.CalcViewFrame;

/**
 * A layout dialog of a sheet frame (see BaseDialog for how it is built and closed).
 */
public class CalcDialog extends BaseDialog {

	public CalcDialog(CalcViewFrame frame, boolean modal) {
		super(frame, modal);
	}

	public CalcDialog(CalcViewFrame frame, boolean modal, int mode) {
		super(frame, modal, mode);
	}
}
