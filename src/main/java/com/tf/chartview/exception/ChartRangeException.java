package com.tf.chartview.exception;

/**
 * A range given for chart data cannot be used.
 */
public class ChartRangeException extends ChartException {

	public ChartRangeException() {
	}

	public ChartRangeException(String message) {
		super(message);
	}
}
