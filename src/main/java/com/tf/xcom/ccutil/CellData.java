package com.tf.xcom.ccutil;

/**
 * The data of one cell; every NumericValue is one.
 */
public interface CellData extends CloneableValue {
}
