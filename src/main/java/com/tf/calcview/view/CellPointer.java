package com.tf.calcview.view;

/**
 * The cell under the mouse pointer in the pane it last moved over.
 */
public final class CellPointer {

	private static final CellPointer INSTANCE = new CellPointer();

	private int row;
	private int column;

	private CellPointer() {
	}

	public static CellPointer getInstance() {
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
