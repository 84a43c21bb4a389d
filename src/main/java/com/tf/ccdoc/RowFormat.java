package com.tf.ccdoc;

/**
 * Format of a row: height, style, options; a custom height is one the user or file set.
 */
public class RowFormat extends RowAttributes {

	public RowFormat() {
	}

	public RowFormat(short height, short style, short options) {
		super(height, style, options);
	}

	public boolean isCustomHeight() {
		return isFixed();
	}

	public void setCustomHeight(boolean on) {
		setFixed(on);
	}
}
