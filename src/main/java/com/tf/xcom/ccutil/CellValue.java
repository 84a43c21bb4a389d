package com.tf.xcom.ccutil;

/**
 * The kind of a cell's content.
 */
public interface CellValue extends CellData {

	/** No content at all. */
	boolean isEmpty();

	/** A cell that holds only a style. */
	boolean isBlank();

	boolean isNumber();

	boolean isString();

	boolean isBoolean();

	boolean isError();

	boolean isFormula();
}
