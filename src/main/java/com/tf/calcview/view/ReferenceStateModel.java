package com.tf.calcview.view;

/**
 * The state of reference picking in a book view: the selection mode of the cell cursor
 * (0 none, 1 normal, 2 text editing, 3 extending) and whether a formula reference is being picked.
 */
public interface ReferenceStateModel {

	byte getSelectionMode();

	void setSelectionMode(byte mode);

	byte getMode();
}
