package com.tf.calcedit.doc;

import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.RangeList;

/**
 * A sheet as the edits and their undo see it: its index in the book, the book and the selection.
 */
public interface EditDocument {

	int getSheetIndex();

	CalcBook getBook();

	RangeList getSelection();
}
