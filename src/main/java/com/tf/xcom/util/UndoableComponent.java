package com.tf.xcom.util;

/**
 * A component (a sheet or book view) that is a source of undoable edits.
 */
public interface UndoableComponent extends UndoSupport {
}
