package com.tf.chartview.exception;

/**
 * A chart sheet with the requested name already exists.
 */
public class ChartLocationException extends ChartSheetException {

	public ChartLocationException() {
	}

	public ChartLocationException(String message) {
		super(message);
	}
}
