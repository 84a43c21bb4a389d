package com.tf.xcom.ccformat.format;

/**
 * Marks a format page that tracks which of its settings changed since it was loaded.
 */
public interface FormatChangeTracker {
}
