package com.tf.xcom.pattern;

/**
 * Marks a window whose views own a selection that actions work on.
 */
public interface SelectionSource {
}
