package com.tf.ccdoc;

/**
 * Height, style and option bits of a row.
 */
public class RowAttributes extends BaseFormat {

	public RowAttributes() {
	}

	public RowAttributes(short height, short style, short options) {
		super(height, style, options);
	}

	public short getHeight() {
		return size;
	}

	public void setHeight(short height) {
		size = height;
	}
}
