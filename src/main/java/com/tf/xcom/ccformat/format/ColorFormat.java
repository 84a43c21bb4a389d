package com.tf.xcom.ccformat.format;

/**
 * Marks a format page that picks palette colours (through FormatOptions).
 */
public interface ColorFormat {
}
