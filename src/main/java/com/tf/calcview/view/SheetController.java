package com.tf.calcview.view;

import java.awt.Rectangle;

/**
 * Redraws the panes of a book view when the referenced ranges change.
 */
public interface SheetController {

	/** Redraws the cells a reference change touches. */
	void applyChange(RangeReference change);

	/** Redraws an area of the active pane. */
	void repaint(Rectangle area);
}
