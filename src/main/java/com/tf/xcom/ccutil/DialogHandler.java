package com.tf.xcom.ccutil;

/**
 * Marks a dialog that hosts format pages.
 */
public interface DialogHandler {
}
