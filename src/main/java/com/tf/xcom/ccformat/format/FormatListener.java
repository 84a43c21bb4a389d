package com.tf.xcom.ccformat.format;

/**
 * Marks an object (a sheet) that takes format changes.
 */
public interface FormatListener {
}
