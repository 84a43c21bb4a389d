package com.tf.ccdoc;

/** A reference to a block of cells on the current sheet, as a worksheet function sees it. */
public interface AreaReference {

	int getStartRow();

	int getStartCol();

	int getEndRow();

	int getEndCol();
}
