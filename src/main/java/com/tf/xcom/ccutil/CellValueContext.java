package com.tf.xcom.ccutil;

/**
 * Marks the book that owns cell values (strings, styles, formulas).
 */
public interface CellValueContext {
}
