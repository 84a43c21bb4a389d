package com.tf.ccdoc;

/**
 * A book of the link table as seen by formula scanning.
 */
public interface BookLink {

	/** True when the entry stands for the book itself. */
	boolean isInternal();

	/** True when values of this link can change without the book changing (other books, add-ins). */
	boolean isVolatile();
}
