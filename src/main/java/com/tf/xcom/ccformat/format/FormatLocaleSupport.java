package com.tf.xcom.ccformat.format;

/**
 * Marks a window that sets the format locale of its views.
 */
public interface FormatLocaleSupport {
}
