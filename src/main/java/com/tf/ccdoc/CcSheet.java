package com.tf.ccdoc;

/**
 * A sheet as the owner of copied items (shapes, comments).
 */
public interface CcSheet {

	int getSheetIndex();

	CalcBook getBook();
}
