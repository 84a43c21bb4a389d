package com.tf.xcom.ccutil;

/**
 * Marks the sheet AutoFill handler.
 */
public interface CalcConstants {
}
