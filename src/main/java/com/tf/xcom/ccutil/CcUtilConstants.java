package com.tf.xcom.ccutil;

/**
 * Marks a writer of cell values.
 */
public interface CcUtilConstants {
}
