package com.tf.xcom.ccutil;

/**
 * A cell value seen as a copyable object; every NumericValue is one.
 */
public interface CopyableValue extends CloneableValue {
}
