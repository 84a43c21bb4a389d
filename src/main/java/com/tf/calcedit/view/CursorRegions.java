package com.tf.calcedit.view;

import java.awt.Cursor;

/**
 * A component with mouse regions that show different cursors (the row and column headers).
 */
public interface CursorRegions {

	/** Cursor outside any region. */
	Cursor getDefaultCursor();

	/** Cursor over cells (selecting). */
	Cursor getCellCursor();

	/** Cursor over a row border. */
	Cursor getRowResizeCursor();

	/** Cursor over a column border. */
	Cursor getColumnResizeCursor();
}
