package com.tf.calcview.dlgs;

import com.tf.calcview.CalcViewFrame;

/**
 * The page setup dialog of a frame, as the page setup action creates and shows it: pack,
 * initControls, setVisible.
 */
public abstract class CVPageSetupDialog extends CalcViewDialog {

	public CVPageSetupDialog(CalcViewFrame frame, boolean modal) {
		super(frame, modal);
	}
}
