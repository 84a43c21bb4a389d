package com.tf.xcom.ccutil;

/**
 * Marks the component that shows the status line.
 */
public interface StatusDisplay {
}
