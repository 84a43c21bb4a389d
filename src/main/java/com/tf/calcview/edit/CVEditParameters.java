package com.tf.calcview.edit;

/**
 * Parameters of an edit that builds copy data of a range.
 */
public class CVEditParameters extends EditData {

	public CVEditParameters(int mode, int type) {
		super(mode, type);
	}
}
