package com.tf.ccdoc;

/**
 * Cell type tests of a sheet, by row and column.
 */
public interface Sheet {

	boolean isBlank(int row, int col);

	boolean isNumber(int row, int col);

	/** Whether the cell holds a number shown with a date or time format. */
	boolean isDate(int row, int col);

	boolean isText(int row, int col);

	boolean isBoolean(int row, int col);
}
