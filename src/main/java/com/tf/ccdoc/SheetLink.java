package com.tf.ccdoc;

/**
 * A link from a formula to a span of sheets in a linked book.
 */
public interface SheetLink {

	/** Returns the index of the linked book in the book's link table. */
	int getBookIndex();

	int getFirstSheet();

	int getLastSheet();
}
