package com.tf.ccdoc;

/**
 * A comment attached to a cell, as far as writers need it: its text.
 */
public interface CellComment {

	String getText();
}
