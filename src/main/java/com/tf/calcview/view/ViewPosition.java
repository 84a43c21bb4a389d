package com.tf.calcview.view;

/**
 * The cell the cell cursor last moved to (by mouse or keys); the panes scroll to keep it visible.
 */
public final class ViewPosition {

	private static final ViewPosition INSTANCE = new ViewPosition();

	private int row;
	private int column;

	private ViewPosition() {
	}

	public static ViewPosition getInstance() {
		return INSTANCE;
	}

	public synchronized int getRow() {
		return row;
	}

	public synchronized int getColumn() {
		return column;
	}

	public synchronized void set(int row, int column) {
		this.row = row;
		this.column = column;
	}
}
