package com.tf.calcview.util;

/**
 * The helper that builds and runs the view side of a frame (menus, bars, listeners) for a
 * read-only viewer. Created by the frame's createHelper.
 */
public interface ViewerHelper {
}
