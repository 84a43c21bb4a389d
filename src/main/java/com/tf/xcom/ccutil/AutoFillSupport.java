package com.tf.xcom.ccutil;

/**
 * Marks the class that extends a series for AutoFill and Fill Series.
 */
public interface AutoFillSupport {
}
