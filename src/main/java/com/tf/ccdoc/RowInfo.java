package com.tf.ccdoc;

/**
 * Row header data for a span of rows (first and last row), with height and format.
 */
public class RowInfo extends RowFormat {

	protected int first;
	protected int last;

	public RowInfo() {
	}

	public RowInfo(int first, int last, short height, short format) {
		super(height, format, (short) 0);
		this.first = first;
		this.last = last;
	}

	public int getFirst() {
		return first;
	}

	public int getLast() {
		return last;
	}

	public void setFormat(short format) {
		style = format;
	}

	public short getFormat() {
		return style;
	}
}
