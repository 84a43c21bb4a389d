package com.tf.ccdoc;

/**
 * A book of the link table as seen by the binary writer.
 */
public interface SupBook {

	/** True for the entry that stands for the book itself. */
	boolean isSelfRef();

	/** True when names of this entry are kept in the book's extern name list (add-ins). */
	boolean usesExternNames();

	/** True when names of this entry are the book's own sheet level names. */
	boolean usesSheetNames();

	/** The names defined by this entry. */
	ExternalBook.NameList getNames();
}
