package com.tf.calcview.edit;

/**
 * Request of a format painting (mode 2, or 3 while it stays on).
 */
public class CVEditRequest extends EditData {

	public CVEditRequest(int mode, int type) {
		super(mode, type);
	}
}
