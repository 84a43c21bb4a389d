package com.tf.calcview.edit;

/**
 * Copied data kept for a paste: cells, shapes, a picture or text.
 */
public abstract class CVEditData extends EditData {

	protected CVEditData(int mode, int type) {
		super(mode, type);
	}

	protected CVEditData(EditData data) {
		super(data);
	}

	/** The copied content itself. */
	public abstract Object getData();
}
