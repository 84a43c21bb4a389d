package com.tf.calcview.edit;

/**
 * Request of a fill by dragging: mode 4 fills across, 5 fills down.
 */
public class CVEditSpec extends EditData {

	public CVEditSpec(int mode, int type) {
		super(mode, type);
	}
}
