package com.tf.calcview.util;

/**
 * The helper of an editing frame: a viewer helper that also runs the editing parts (undo
 * managers, edit panes).
 */
public interface EditorHelper extends ViewerHelper {
}
