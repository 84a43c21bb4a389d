package com.tf.xcom.ccutil;

/**
 * A cell value that can be copied with clone().
 */
public interface CloneableValue extends Cloneable {

	Object clone();
}
