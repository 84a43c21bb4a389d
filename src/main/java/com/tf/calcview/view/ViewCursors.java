/*
 * Shared predefined AWT cursors for the panes, kept as constants so code can reuse and compare one
 * instance; the private constructor blocks instances.
 */
package com.tf.calcview.view;

import java.awt.Cursor;

/**
 * Cursors shown over the panes.
 */
public final class ViewCursors {

	public static final Cursor DEFAULT_CURSOR = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	public static final Cursor CELL_CURSOR = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
	public static final Cursor MOVE_CURSOR = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
	public static final Cursor TEXT_CURSOR = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);

	private ViewCursors() {
	}
}
