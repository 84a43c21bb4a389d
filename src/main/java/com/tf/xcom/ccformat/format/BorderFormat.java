package com.tf.xcom.ccformat.format;

/**
 * Marks a format page that edits cell borders.
 */
public interface BorderFormat {
}
