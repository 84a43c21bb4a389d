package com.tf.ccdoc;

/**
 * The header of one stored row of a sheet.
 */
public class Row extends RowInfo {

	public Row() {
	}

	public Row(int row, short height, short format) {
		super(row, row, height, format);
	}

	public int getRow() {
		return first;
	}

	public short getFormatIndex() {
		return style;
	}
}
