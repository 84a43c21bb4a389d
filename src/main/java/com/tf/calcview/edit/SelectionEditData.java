package com.tf.calcview.edit;

/**
 * Copy request of a block that a fill repeats.
 */
public class SelectionEditData extends EditData {

	public SelectionEditData(int mode, int type) {
		super(mode, type);
	}
}
