package com.tf.calcview.edit;

/**
 * The selection an undo pastes back, with its selection type.
 */
public class SelectionEvent extends EditData {

	public SelectionEvent(int mode, int type) {
		super(mode, type);
	}
}
