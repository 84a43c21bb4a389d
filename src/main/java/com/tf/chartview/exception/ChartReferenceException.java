package com.tf.chartview.exception;

/**
 * A series formula does not refer to cells of a worksheet.
 */
public class ChartReferenceException extends ChartRangeException {

	public ChartReferenceException() {
	}

	public ChartReferenceException(String message) {
		super(message);
	}
}
