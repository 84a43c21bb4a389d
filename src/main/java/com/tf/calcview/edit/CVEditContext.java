package com.tf.calcview.edit;

/**
 * The values of a shape copy: "bookView", "book", "sheet" and "shape".
 */
public class CVEditContext extends EditData {

	public CVEditContext(int mode) {
		super(mode);
	}

	public CVEditContext(int mode, int type) {
		super(mode, type);
	}
}
