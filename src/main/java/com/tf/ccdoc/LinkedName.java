package com.tf.ccdoc;

/**
 * A name defined in a linked book or an add-in.
 */
public interface LinkedName {

	String getName();
}
