package com.tf.calcedit.view;

import java.awt.Cursor;

/**
 * Picks the cursor of a component with cursor regions from the state its mouse handler sets:
 * -1 outside, 0 over cells, 1 over a row border, 2 over a column border.
 */
public abstract class CursorSelector {

	/** The book view (for the edit state). */
	protected final CalcEditBookView sheetView;
	/** The component whose cursors are picked. */
	protected final CursorRegions view;
	/** The region the mouse is in. */
	protected int cursorState = -1;

	protected CursorSelector(CalcEditBookView sheetView, CursorRegions view) {
		this.sheetView = sheetView;
		this.view = view;
	}

	/** The cursor of the current state. */
	public abstract Cursor selectCursor();

	public int getCursorState() {
		return cursorState;
	}

	public void setCursorState(int state) {
		this.cursorState = state;
	}
}
