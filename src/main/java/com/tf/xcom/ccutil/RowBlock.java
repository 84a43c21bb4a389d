package com.tf.xcom.ccutil;

/**
 * A block of consecutive rows: count rows from the anchor row down. An anchor of -1 means no
 * block.
 */
public class RowBlock {

	private final int anchor;
	private final int count;

	public RowBlock(int anchor, int count) {
		this.anchor = anchor;
		this.count = count;
	}

	public int getAnchor() {
		return anchor;
	}

	public int getCount() {
		return count;
	}

	public int getFirstRow() {
		return anchor;
	}

	public int getLastRow() {
		return anchor + count - 1;
	}

	public boolean contains(int row) {
		return anchor >= 0 && row >= getFirstRow() && row <= getLastRow();
	}
}
