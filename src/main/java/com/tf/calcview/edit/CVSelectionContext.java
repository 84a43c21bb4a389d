package com.tf.calcview.edit;

/**
 * The selection a paste reads from: the copy mode and the selection type of its ranges.
 */
public class CVSelectionContext extends EditData {

	public CVSelectionContext(int mode, int type) {
		super(mode, type);
	}
}
