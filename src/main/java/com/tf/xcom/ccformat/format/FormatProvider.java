package com.tf.xcom.ccformat.format;

/**
 * Marks an object (a sheet) that provides the cell formats of its cells.
 */
public interface FormatProvider {
}
