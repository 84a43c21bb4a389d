package com.tf.xcom.pattern;

/**
 * Marks a format page that picks a fill pattern with its pattern and background colours.
 */
public interface PatternFormat {
}
