package com.tf.calcview.edit;

/**
 * Request to copy saved cells back over their own range.
 */
public class CopyRequest extends EditData {

	public CopyRequest(int mode, int type) {
		super(mode, type);
	}
}
