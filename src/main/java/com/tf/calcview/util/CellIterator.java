package com.tf.calcview.util;

import com.tf.xcom.ccutil.NumericValue;

/**
 * Goes through the stored (non-empty) cells of some ranges of a sheet, range by range, row by
 * row. A cell in two ranges is visited twice, as the worksheet functions count it.
 */
public interface CellIterator {

	boolean hasNext();

	/** The next cell value; java.util.NoSuchElementException when there is none. */
	NumericValue next();
}
