package com.tf.xcom.ccutil;

/**
 * Marks a writer of formula tokens.
 */
public interface FormulaConstants {
}
