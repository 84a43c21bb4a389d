package com.tf.chartview.exception;

/**
 * The chart could not be placed on the requested sheet.
 */
public class ChartSheetException extends ChartException {

	public ChartSheetException() {
	}

	public ChartSheetException(String message) {
		super(message);
	}
}
