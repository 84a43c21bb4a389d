package com.tf.calcview.util;

/**
 * A filter that reports how far it got, in rows of the sheet it reads or writes.
 */
public interface ProgressSource {

	/** The first row handled. */
	int getStartRow();

	/** The number of rows handled so far (all rows when the filter is done). */
	int getRowCount();

	/** The number of columns handled. */
	int getColumnCount();
}
