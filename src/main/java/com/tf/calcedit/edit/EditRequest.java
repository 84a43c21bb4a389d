package com.tf.calcedit.edit;

/**
 * The parameters an edit command runs with ("bookView", "sheet", "ranges", options), and whether
 * the command records an undo step.
 */
public interface EditRequest {

	Object get(Object key);

	boolean isUndoable();
}
