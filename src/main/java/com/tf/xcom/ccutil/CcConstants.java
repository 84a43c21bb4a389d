package com.tf.xcom.ccutil;

/**
 * Marks the dialog that selects cells by content kind (numbers, text, logicals, errors).
 */
public interface CcConstants {
}
