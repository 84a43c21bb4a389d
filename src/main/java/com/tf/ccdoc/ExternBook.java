package com.tf.ccdoc;

/**
 * A book of the link table as seen by formula parsing.
 */
public interface ExternBook {

	/** True when the entry stands for the book itself. */
	boolean isInternal();
}
