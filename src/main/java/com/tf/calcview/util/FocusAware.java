package com.tf.calcview.util;

/**
 * A part of the frame (a bar, a pane, an action) that follows the focused view and holds
 * resources that must be released with the frame.
 */
public interface FocusAware {

	/** Releases what the part holds; it is not used afterwards. */
	void dispose();
}
