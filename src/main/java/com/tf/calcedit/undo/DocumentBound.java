package com.tf.calcedit.undo;

/**
 * An undoable edit tied to the sheet document it changes (see belongsTo).
 */
public interface DocumentBound extends SheetBoundEdit {
}
