package com.tf.calc.view;

import com.tf.ccdoc.CellRange;

/**
 * A view whose cell selection can be set, e.g. by a double click on a row header.
 */
public interface SelectionView {

	/** Selects the range (a single range or a range list) and shows it. */
	void selectRange(CellRange range);
}
