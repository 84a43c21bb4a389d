package com.tf.calcview.util;

/**
 * An undoable edit that belongs to one sheet, so it can be dropped when that sheet goes away.
 */
public interface SheetAware {

	/** The sheet the edit belongs to. */
	Object getSheet();
}
