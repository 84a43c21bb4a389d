package com.tf.xcom.ccformat.format;

/**
 * Marks a format page that edits cell protection (locked, hidden).
 */
public interface ProtectionFormat {
}
