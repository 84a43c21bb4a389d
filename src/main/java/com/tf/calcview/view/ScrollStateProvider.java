package com.tf.calcview.view;

/**
 * Decides, for a pending scroll, which axes of the split panes scroll.
 */
public interface ScrollStateProvider {
}
