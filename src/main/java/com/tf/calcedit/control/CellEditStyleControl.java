package com.tf.calcedit.control;

/**
 * The text side of a cell edit as the mouse handlers see it: the edited text and entering it.
 */
public interface CellEditStyleControl {

	/** The edited text. */
	String getText();

	/** Enters the edited text into the cells. */
	void commit();
}
