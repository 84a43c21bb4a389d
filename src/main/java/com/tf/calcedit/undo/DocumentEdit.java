package com.tf.calcedit.undo;

import com.tf.ccdoc.ActiveSheet;

/**
 * An undoable edit of one sheet document. isForDocument names the sheet the edit changes; the
 * edit belongs to that sheet.
 */
public interface DocumentEdit extends SheetBoundEdit {

	boolean isForDocument(ActiveSheet sheet);

	default boolean belongsTo(ActiveSheet sheet) {
		return isForDocument(sheet);
	}
}
